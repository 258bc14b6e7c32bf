/*
 * Drives MainActivity under Robolectric and checks how the screen reacts: which tab is current,
 * whether the tab bar shows, what each tab's WebView loads, the network error view and the error
 * log. Each test calls a tab's WebViewClient or WebChromeClient directly, as a WebView would. The
 * helpers reach a tab's WebView by position through the activity's fragment list, and read its
 * recorded state through its Robolectric shadow. Preferences are written through SPUtils before
 * the activity is built, because the first loads on setup already use them. Most page events are
 * followed by idle(), so that whatever they queued on the main looper has run before the
 * assertions.
 */
package com.fentador.jianyu;

import static com.fentador.jianyu.constant.AppConstant.DEFAULT_PAGE_URL_MAP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.jsinterface.JyJsInterface;
import com.fentador.jianyu.push.NotifyUtil;
import com.fentador.jianyu.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    /**
     * Positions run 0 to 4 in tab order, the same keys as DEFAULT_PAGE_URL_MAP.
     */
    private WebView tab(int position) {
        return main.getFragmentList().get(position).getWebView();
    }

    private WebViewClient client(int position) {
        return shadowOf(tab(position)).getWebViewClient();
    }

    /**
     * Null until something calls loadUrl on that tab, which is how a tab that has not loaded yet
     * is detected below.
     */
    private String loaded(int position) {
        return shadowOf(tab(position)).getLastLoadedUrl();
    }

    /**
     * Runs the tasks queued on the main looper that are due now, without moving the clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedInTabsLoadTheirPagesFromTheAppServerAndNonTabPagesHideTheBar() {
        // Stored before the activity is built so that the very first load carries the token.
        SPUtils.getInstance().put("token", "tk1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token becomes the sign parameter and the tab's path is URL-encoded into url, so
        // /jyapp/jylab/mainSearch appears as %2Fjyapp%2Fjylab%2FmainSearch.
        assertEquals(AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/free/login?sign=tk1&url=%2Fjyapp%2Fjylab%2FmainSearch&from=restart",
                loaded(0));
        // Finishing the first tab's page is what starts the other tabs; tabs 2 and 3 load at once,
        // while tab 4 stays empty until it is chosen.
        client(0).onPageFinished(tab(0), DEFAULT_PAGE_URL_MAP.get(0));
        assertEquals(DEFAULT_PAGE_URL_MAP.get(2), loaded(2));
        assertEquals(DEFAULT_PAGE_URL_MAP.get(3), loaded(3));
        assertNull(loaded(4));

        // The click both selects position 4 and loads its page on demand.
        main.findViewById(R.id.tab_4).performClick();
        assertEquals(4, main.getCurrentItem());
        assertEquals(DEFAULT_PAGE_URL_MAP.get(4), loaded(4));

        // A page outside the tab pages starting in tab 1 makes tab 1 current and hides the tab
        // bar.
        client(1).onPageStarted(tab(1), AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/tenderSubscribe/guide?x=1", null);
        idle();
        assertEquals(1, main.getCurrentItem());
        assertFalse(main.tabVisible());
        // Starting the tab's own page again in the same tab brings the bar back.
        client(1).onPageStarted(tab(1), DEFAULT_PAGE_URL_MAP.get(1), null);
        idle();
        assertTrue(main.tabVisible());
    }

    @Test
    public void loggedOutTabStartingTheSearchPageBringsBackTabZero() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        client(0).onPageFinished(tab(0), DEFAULT_PAGE_URL_MAP.get(0));
        // Moves tab 0 off the search page so that the reload checked below can be seen.
        tab(0).loadUrl("http://127.0.0.1/elsewhere");
        main.findViewById(R.id.tab_2).performClick();
        // When another tab starts the search page, the screen returns to tab 0 and tab 0 loads the
        // search page itself.
        client(2).onPageStarted(tab(2), DEFAULT_PAGE_URL_MAP.get(0), null);
        idle();
        assertEquals(0, main.getCurrentItem());
        assertEquals(DEFAULT_PAGE_URL_MAP.get(0), loaded(0));
    }

    @Test
    public void backKeyGoesBackInThePageAndPageEventsReachTheScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two pushed entries give the page somewhere to go back to, so onKeyDown returns true and
        // one goBack is recorded.
        ShadowWebView page = shadowOf(tab(0));
        page.pushEntryToHistory("http://127.0.0.1/a");
        page.pushEntryToHistory("http://127.0.0.1/b");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.getGoBackInvocations());

        // prohibitBack is called the way page script would call it, through the interface
        // registered as JyObj. After the idle the page reports that it cannot go back, even though
        // an entry was just pushed.
        page.pushEntryToHistory("http://127.0.0.1/c");
        ((JyJsInterface) page.getJavascriptInterface("JyObj")).prohibitBack();
        idle();
        assertFalse(tab(0).canGoBack());

        // A count of 1 for the message menu shows the dot on tab 2, and a count of 0 hides it
        // again.
        NotifyUtil.dealNotifyRedSpot(main.getApplication(), "message", 1);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_dot_2).getVisibility());
        NotifyUtil.dealNotifyRedSpot(main.getApplication(), "message", 0);
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.tab_dot_2).getVisibility());
    }

    @Test
    public void networkErrorViewAndItsRefresh() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // A null active network means offline, and the refresh button checks this before it
        // reloads.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1/x.js"); }
            // A failed sub-resource request, not only the main frame, is enough to swap the page
            // for the error view, and the error argument may be null.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        client(0).onReceivedError(tab(0), request, null);
        View err = main.getFragmentList().get(0).getView().findViewById(R.id.layout_network_err);
        assertEquals(View.VISIBLE, err.getVisibility());
        assertEquals(View.GONE, tab(0).getVisibility());
        View refresh = err.findViewById(R.id.btn_refresh);
        refresh.performClick(); // still no network: no reload
        assertEquals(0, shadowOf(tab(0)).getReloadInvocations());

        // With a connected Wi-Fi network the same button reloads the page once.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        refresh.performClick();
        assertEquals(1, shadowOf(tab(0)).getReloadInvocations());
        // A finished load is what swaps the error view back for the page.
        client(0).onPageFinished(tab(0), DEFAULT_PAGE_URL_MAP.get(0));
        assertEquals(View.GONE, err.getVisibility());
        assertEquals(View.VISIBLE, tab(0).getVisibility());
    }

    @Test
    public void httpsPagesLoadNoHttpResourcesAndALinkNoAppOpensIsLeft() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, tab(0).getSettings().getMixedContentMode());
        // With activity checks on, starting an activity that nothing resolves throws. The test
        // therefore passes only if a download with an unknown scheme returns without an exception
        // leaving the listener.
        shadowOf(main.getApplication()).checkActivities(true);
        shadowOf(tab(0)).getDownloadListener().onDownloadStart("nope://f.pdf", "ua", "", "application/pdf", 10);
    }

    @Test
    public void slowPagesAndConsoleErrorsAreUploadedAtTheNextStart() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A page that finishes at once is not logged, while one that takes about 350 ms is.
        client(0).onPageStarted(tab(0), "http://127.0.0.1/fast", null);
        client(0).onPageFinished(tab(0), "http://127.0.0.1/fast");
        client(0).onPageStarted(tab(0), "http://127.0.0.1/slow", null);
        Thread.sleep(350); // the page times itself with System.currentTimeMillis
        client(0).onPageFinished(tab(0), "http://127.0.0.1/slow");
        // Console errors are logged as well, but the mixed content warning below is not.
        shadowOf(tab(0)).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("boom", "s.js", 3, ConsoleMessage.MessageLevel.ERROR));
        shadowOf(tab(0)).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("Mixed Content: m", "s.js", 4, ConsoleMessage.MessageLevel.WARNING));
        // Both kinds of entry collect in the errLog preference until an upload succeeds.
        String errLog = SPUtils.getInstance().getString("errLog");
        assertTrue(errLog.contains("url：http://127.0.0.1/slow") && errLog.contains("boom"));
        assertFalse(errLog.contains("/fast") || errLog.contains("Mixed Content"));

        // At the next MainActivity start the whole log is posted as the jsonData form field. Once
        // the server answers err 0 the stored log is emptied, and idleUntil waits for that.
        MockWebServer server = SplashTest.serve(Map.of("/jyapp/errLogs/Receive", SplashTest.json("{\"err\":0}")));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            TestSupport.idleUntil(() -> SPUtils.getInstance().getString("errLog").isEmpty());
            assertTrue(SplashTest.sent("/jyapp/errLogs/Receive jsonData=" + errLog));
        } finally {
            server.shutdown();
        }
    }
}

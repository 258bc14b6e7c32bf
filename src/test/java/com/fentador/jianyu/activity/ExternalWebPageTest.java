/*
 * Tests the web page activity that a tab opens through the main screen's JavaScript bridge. Each
 * test first calls open(), which starts MainActivity, calls openExternalLink on its "JyObj"
 * bridge, takes the intent this produces and builds ExternalWebPage from it, so the page is set up
 * the way a tab sets it up. The local server from TestSupport answers the page's resource fetches.
 * The tests then drive the page's WebView client, chrome client, download listener and bridge
 * directly through Robolectric shadows.
 */
package com.fentador.jianyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.R;
import com.fentador.jianyu.TestSupport;
import com.fentador.jianyu.jsinterface.JyJsInterface;
import com.fentador.jianyu.jsinterface.JyJsInterface2;
import com.fentador.jianyu.utils.ComponentsUtil;
import com.fentador.jianyu.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The page that a tab opens with openExternalLink, and its own JavaScript bridge (JyJsInterface2). */
@RunWith(RobolectricTestRunner.class)
public class ExternalWebPageTest {
    /**
     * The link opened in every test; open() checks that the page loaded exactly this URL.
     */
    private static final String URL = "https://e.example/page";
    private MockWebServer server;
    private ExternalWebPage page;
    private WebView wv;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Dispatches on the path so both resource fetches can share one server: b.js is sent
        // chunked in 4-byte pieces, so no Content-Length reaches the client and the test can check
        // that a body of unknown length is still kept; a.js gets a fixed body and any other path
        // gets "{}".
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().equals("/static/b.js")) {
                    return new MockResponse().setChunkedBody("var b = 2;", 4); // no length
                }
                return new MockResponse().setBody(r.getPath().equals("/static/a.js") ? "var a = 1;" : "{}");
            }
        });
    }

    /**
     * The server binds the fixed SERVER_PORT, so it has to be shut down before the next test
     * starts one on the same port.
     */
    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A tab's page opens the link; the page is started with the intent it sent. */
    private void open(String title) {
        // setup() takes the main screen through resume, so its WebView and bridge exist before the
        // bridge is called.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((JyJsInterface) shadowOf(main.getWebView()).getJavascriptInterface("JyObj")).openExternalLink(URL, title);
        // Robolectric records the started intent instead of launching it, so the page is built
        // from that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExternalWebPage.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(ExternalWebPage.class, intent).setup().get();
        wv = page.findViewById(R.id.webView);
        assertEquals(URL, shadowOf(wv).getLastLoadedUrl());
    }

    /**
     * Builds a WebResourceRequest without a real WebView: a dynamic proxy answers getUrl with the
     * parsed URL, every boolean method with false and every other method with null, which covers
     * what the client calls here.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? false : null);
    }

    private int visibility(int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void titledPageShowsItsTitleBarAndGoesBackInThePageFirst() {
        // The title is passed with 《》 brackets and the title bar is expected to show it without
        // them; with a title, the floating back button stays hidden.
        open("《使用协议》");
        assertEquals("使用协议", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.backCircular));
        // While the WebView can go back, the title bar's back goes back in the page; once it
        // cannot, the activity finishes.
        shadowOf(wv).setCanGoBack(true);
        page.findViewById(R.id.titleBack).performClick();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        shadowOf(wv).setCanGoBack(false);
        page.findViewById(R.id.titleBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void untitledPageShowsTheFloatingBackButtonAndTheProgressBar() {
        // An empty title hides the title bar and shows the floating back button; the progress bar
        // hides at 100 and shows again at a lower value such as 40.
        open("");
        assertEquals(View.GONE, visibility(R.id.title));
        assertEquals(View.VISIBLE, visibility(R.id.backCircular));
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        assertEquals(View.GONE, visibility(R.id.progressBar));
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
    }

    @Test
    public void httpsPagesLoadNoHttpResourcesAndFileInputsGetTheDefaultHandling() {
        open("t");
        // An https page must not load http subresources, and returning false from
        // onShowFileChooser leaves file inputs to the WebView's default handling.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, wv.getSettings().getMixedContentMode());
        assertFalse(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, v -> { }, null));
    }

    @Test
    public void networkErrorViewAndItsRetry() {
        open("t");
        ConnectivityManager cm = page.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the page treats the load error as being offline; the original
        // info is kept so it can be restored before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(wv).getWebViewClient().onReceivedError(wv, request(URL), null);
        // The error view may be shown through the main looper, so the test waits for it rather
        // than checking at once.
        TestSupport.idleUntil(() -> visibility(R.id.external_network_error_view) == View.VISIBLE);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // The retry button reloads the WebView once; the error view is expected to go away only
        // after the reload reports full progress.
        page.findViewById(R.id.try_connect_network).performClick();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        TestSupport.idleUntil(() -> visibility(R.id.external_network_error_view) == View.GONE);
    }

    @Test
    public void resResourcesAreKeptLocallyAndDownloadsGoToTheBrowser() throws Exception {
        open("t");
        // The resource cache depends on what this init sets up, which the splash screen normally
        // does before any page opens.
        ComponentsUtil.getInstance().ymShareOfSocializationInit(page.getApplicationContext()); // as the splash does
        WebViewClient client = shadowOf(wv).getWebViewClient();
        WebResourceRequest res = request("res://127.0.0.1:" + TestSupport.SERVER_PORT + "/static/a.js");
        assertNull(client.shouldInterceptRequest(wv, res));
        File dir = page.getExternalFilesDir(null);
        // Once exactly one .js file is there, a second request for the same URL is answered from
        // that file.
        TestSupport.idleUntil(() -> dir.list((d, name) -> name.endsWith(".js")).length == 1);
        WebResourceResponse kept = client.shouldInterceptRequest(wv, res);
        assertEquals("var a = 1;", new String(kept.getData().readAllBytes(), StandardCharsets.UTF_8));
        // The chunked b.js has no length but is still kept, making two files.
        assertNull(client.shouldInterceptRequest(wv, request("res://127.0.0.1:" + TestSupport.SERVER_PORT + "/static/b.js")));
        TestSupport.idleUntil(() -> dir.list((d, name) -> name.endsWith(".js")).length == 2);

        // A download is handed to a browser as an ACTION_VIEW intent carrying its URL.
        shadowOf(wv).getDownloadListener().onDownloadStart("https://e.example/f.pdf", "ua", "", "application/pdf", 10);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://e.example/f.pdf", view.getDataString());
        shadowOf(page.getApplication()).checkActivities(true);
        shadowOf(wv).getDownloadListener().onDownloadStart("nope://f.pdf", "ua", "", "application/pdf", 10);
    }

    @Test
    public void pagesBridgeCallsPhoneReadsTheTokenAndPays() {
        open("t");
        // The page registers its own bridge class under the same "JyObj" name the main screen
        // uses.
        JyJsInterface2 js = (JyJsInterface2) shadowOf(wv).getJavascriptInterface("JyObj");
        SPUtils.getInstance().put("token", "tk3");
        assertEquals("tk3", js.getUserToken());
        // The page opens the dialer with a tel: URI rather than placing the call.
        js.callPhone("10086");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // The payment result comes back asynchronously, as a javascript: URL calling payCallBack
        // that the page loads.
        js.aliPay("order");
        TestSupport.idleUntil(() -> "javascript:payCallBack('0');".equals(shadowOf(wv).getLastLoadedUrl()));
    }
}

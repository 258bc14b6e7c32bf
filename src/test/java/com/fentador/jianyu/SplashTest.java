/*
 * Checks the splash screen against a MockWebServer that answers the app's server paths. It covers
 * the agreement dialog, built from the server's answer or from local resources, agreeing and
 * disagreeing, launches from a notification, the phone-state permission on later starts, and the
 * splash picture that MainActivity fetches for the next launch. serve() installs a dispatcher that
 * answers by path and records every request in the static seen list, which sent() searches;
 * MainScreenTest uses these helpers too. The policyFlag preference separates a fresh install,
 * which gets the agreement, from a later start, which tests set up by storing false before
 * building the activity.
 */
package com.fentador.jianyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentador.jianyu.activity.ExternalWebPage;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.utils.CustomUrlSpan;
import com.fentador.jianyu.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.Permission;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /** What the app sent to the server: path, a space, the decoded body. */
    static final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Set only by tests that need a server, and shut down after each test.
     */
    private MockWebServer server;

    /** The app server answering each path with its response, 404 elsewhere; the app's requests go to seen. */
    static MockWebServer serve(Map<String, MockResponse> answers) throws IOException {
        // Cleared for each new server so that one test's requests cannot satisfy another test's
        // sent() check.
        seen.clear();
        MockWebServer server = TestSupport.startServer();
        // The dispatcher runs on the server's thread, which is why seen is a copy-on-write list
        // the test thread can read while requests arrive.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String path = r.getRequestUrl().encodedPath();
                // The body can be read only once. Decoding undoes form encoding, so fields such as
                // modify_date=5 or jsonData=... can be matched as plain text.
                seen.add(path + " " + URLDecoder.decode(r.getBody().readUtf8(), StandardCharsets.UTF_8));
                // Any unlisted path gets a 404, for example a getStartAd request in a test that
                // serves only the policy.
                return answers.getOrDefault(path, new MockResponse().setResponseCode(404));
            }
        });
        return server;
    }

    /**
     * A substring match over path plus body, so a caller can pass just a path such as /pic/s.png
     * or a path with a field prefix.
     */
    static boolean sent(String text) {
        return seen.stream().anyMatch(s -> s.contains(text));
    }

    static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    private static Dialog agreementShown() {
        // The dialog appears only after the app's request returns, so the looper runs until a
        // dialog exists.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the agreement's first link: the page it opens. */
    private static Intent clickLink(SplashActivity splash, Dialog dialog) {
        // Clicks the first CustomUrlSpan in the content as a tap would, then reads the activity it
        // started from the splash shadow.
        TextView content = dialog.findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), CustomUrlSpan.class)[0].onClick(content);
        return shadowOf(splash).getNextStartedActivity();
    }

    @After
    public void tearDown() throws IOException {
        // Null in tests that never started a server.
        if (server != null) server.shutdown();
    }

    @Test
    public void freshInstallShowsTheServersAgreementWhoseLinksOpenThePageAndAgreeingStartsMain() throws Exception {
        // The server's agreement has a title, content text and parallel name and href arrays; here
        // the single name becomes a link to a.html.
        server = serve(Map.of("/jyapp/free/policy", json("{\"status\":1,\"data\":{\"title\":\"协议\","
                + "\"content\":\"请读《甲》。\",\"name\":[\"《甲》\"],\"href\":[\"a.html\"]}}")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = agreementShown();
        assertEquals("协议", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        Intent page = clickLink(splash, dialog);
        assertEquals(ExternalWebPage.class.getName(), page.getComponent().getClassName());
        // The relative href is opened on a fixed base address, and the link's name becomes the
        // page title.
        assertEquals("https://app.portal.example/a.html", page.getStringExtra("url"));
        assertEquals("《甲》", page.getStringExtra("title"));

        // Agreeing closes the dialog, stores policyFlag as false (the value the later-start test
        // writes itself), then moves on to MainActivity.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SPUtils.getInstance().getBoolean("policyFlag"));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void freshInstallShowsTheLocalAgreementWhenTheServerSaysNoAndDisagreeingEndsTheApp() throws Exception {
        // Status 0 makes the app fall back to the title and href list in its own resources.
        server = serve(Map.of("/jyapp/free/policy", json("{\"status\":0}")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = agreementShown();
        assertEquals(splash.getString(R.string.policy_title),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://app.portal.example/" + splash.getResources().getStringArray(R.array.policy_href)[0],
                clickLink(splash, dialog).getStringExtra("url"));

        // Disagreeing closes the dialog and ends the process with status 0 within half a second of
        // looper time.
        dialog.findViewById(R.id.btn_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Integer.valueOf(0), exitStatusWithin(500));
    }

    /** Runs the main looper for the given time: the status that the app calls System.exit with, or null. */
    private static Integer exitStatusWithin(long millis) {
        // A one-element array, because the anonymous class can only capture effectively final
        // locals.
        Integer[] status = {null};
        // A security manager lets the test observe System.exit without the JVM, and the test run
        // with it, ending.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                // Throwing cancels the exit; the exception unwinds out of idleFor and is caught
                // below.
                throw new SecurityException("System.exit(" + exitStatus + ")");
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (RuntimeException exited) {
            // the exit, stopped here
        } finally {
            // Removed in every case so that later tests run without it.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    public void notificationLaunchReachesMainWhichOpensTheMenuTab() throws Exception {
        // Extras as a push notification carries them: flushUrl is the page to show and menuname
        // picks the tab.
        String url = AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/msg/1";
        Intent launch = new Intent().putExtra("flushUrl", url).putExtra("type", "message")
                .putExtra("title", "新消息").putExtra("menuname", "message");
        Intent next = TestSupport.nextStarted(TestSupport.startSplash(launch));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The message menu maps to tab 2, the same tab whose dot MainScreenTest toggles for
        // message.
        assertEquals(2, main.getCurrentItem());
        assertEquals(url, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void laterStartAsksForThePhoneStateAndDeniedForGoodOffersSettingsOrGoesOn() throws Exception {
        // False marks the agreement as accepted, so no dialog appears and the permission request
        // comes first.
        SPUtils.getInstance().put("policyFlag", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The request code 900 is what the onRequestPermissionsResult call below must match.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(900, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        assertNull(ShadowDialog.getLatestDialog());
        // A denial, delivered as the system would deliver it, brings a toast and a dialog offering
        // the settings.
        splash.onRequestPermissionsResult(900, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("如需开启"));
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());

        // OK opens the app's details page in system settings as a for-result launch with code 101.
        setup.findViewById(R.id.btn_ok).performClick();
        assertEquals(101, shadowOf(splash).getNextStartedActivityForResult().requestCode);
        // The same launch is also queued as a started activity, which carries the settings action
        // and the package URI.
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());

        // Closing the dialog instead goes on to MainActivity.
        setup.findViewById(R.id.img_close).performClick();
        assertFalse(setup.isShowing());
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void newerSplashPictureIsFetchedAtMainStartAndShownAtNextLaunch() throws Exception {
        // A 3x2 PNG makes the picture shown later recognisable by its width.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        server = serve(Map.of(
                "/publicapply/free/getStartAd", json("{\"error_code\":0,\"data\":{\"url\":\""
                        + AppConstant.APP_SERVER_URL_PREFIX + "/pic/s.png\",\"modify_date\":77}}"),
                "/pic/s.png", new MockResponse().setBody(new okio.Buffer().write(png.toByteArray()))));
        // The stored time 5 is what the request sends as modify_date, and policyFlag false lets
        // the splash built below skip the agreement.
        SPUtils.getInstance().put("splash_time", 5L);
        SPUtils.getInstance().put("policyFlag", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity, not the splash, asks for the picture; the wait ends once the downloaded
        // image has been stored in splash_data.
        TestSupport.idleUntil(() -> !SPUtils.getInstance().getString("splash_data").isEmpty());
        // The server's modify_date 77 replaces the stored 5, so the next request will carry
        // modify_date=77.
        assertEquals(77, SPUtils.getInstance().getLong("splash_time"));
        // The request gives the screen density as image and the previous time as modify_date, here
        // image=<dpi>&modify_date=5.
        assertTrue(sent("/publicapply/free/getStartAd image="
                + main.getResources().getDisplayMetrics().densityDpi + "&modify_date=5"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView img = splash.findViewById(R.id.splash_img);
        assertEquals(3, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        server.shutdown();

        // a picture whose download breaks off is asked for again at the next start
        server = serve(Map.of(
                "/publicapply/free/getStartAd", json("{\"error_code\":0,\"data\":{\"url\":\""
                        + AppConstant.APP_SERVER_URL_PREFIX + "/pic/s.png\",\"modify_date\":88}}"),
                "/pic/s.png", new MockResponse().setBody(new okio.Buffer().write(new byte[4096]))
                        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)));
        // The picture stored in the first round is kept, to compare with after the broken
        // download.
        String kept = SPUtils.getInstance().getString("splash_data");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the picture has been requested; the disconnect then happens on the
        // download's own thread.
        TestSupport.idleUntil(() -> sent("/pic/s.png"));
        // A failed download changes nothing that can be polled, so the test waits a fixed second
        // for it to finish failing.
        Thread.sleep(1000);
        // Neither the time 88 nor the partial bytes are stored, so the next start still sends
        // modify_date=77 and fetches the picture again.
        assertEquals(77, SPUtils.getInstance().getLong("splash_time"));
        assertEquals(kept, SPUtils.getInstance().getString("splash_data"));
    }
}

/*
 * Tests what a tap on a push notification does in three app states: the main screen in front, the
 * main screen created but not resumed, and no main screen at all. tap() gives TrampolineActivity a
 * click intent and then drains the main looper, so the work it posts has run before the asserts.
 * The app server is started so that the reports a tap posts can be checked.
 */
package com.fentador.jianyu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.SplashActivity;
import com.fentador.jianyu.TestSupport;
import com.fentador.jianyu.TrampolineActivity;
import com.fentador.jianyu.activity.ExternalWebPage;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.utils.NotificationBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Taps the notification: TrampolineActivity gets the click intent that NotificationUtil builds. */
    private void tap(String type, String menuName, String url) {
        // The extras carry notification id, user, message id, type, menu, URL and title;
        // "notification_clicked" is also the action the broadcast receiver handles at the end of
        // the first test.
        Intent click = new Intent(app, TrampolineActivity.class).setAction("notification_clicked")
                .putExtra("nid", 3).putExtra("userId", "u1").putExtra("msgId", "m1").putExtra("type", type)
                .putExtra("menuName", menuName).putExtra("url", url).putExtra("title", "T");
        // create() alone is enough for the trampoline to act on the intent.
        Robolectric.buildActivity(TrampolineActivity.class, click).create();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void inFrontTheUrlOpensByMenuAndTypeAndTheTapIsCounted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Type and menu "message" open tab 2 and load the URL cut at the first "==":
        // ".../msg?id==x1" loads ".../msg?id". The receive and callback posts carry the full uncut
        // URL, form-encoded, and the callback has action=open.
        tap("message", "message", "http://127.0.0.1/msg?id==x1");
        assertEquals(2, main.getCurrentItem());
        assertEquals("http://127.0.0.1/msg?id", shadowOf(main.getWebView()).getLastLoadedUrl());
        String posts = GrpcPushTest.awaitPosts(server, "/jyapp/free/message/receive", "/jyapp/pushmessage/callback");
        assertTrue(posts.contains("url=http%3A%2F%2F127.0.0.1%2Fmsg%3Fid%3D%3Dx1") && posts.contains("action=open"));

        // With an empty menu a message still loads in the main WebView, cut at "=="; the "bid" URL
        // has no "==" and loads unchanged.
        tap("message", "", "http://127.0.0.1/plain?a==b");
        assertEquals("http://127.0.0.1/plain?a", shadowOf(main.getWebView()).getLastLoadedUrl());
        tap("bid", "", "http://127.0.0.1/bid");
        assertEquals("http://127.0.0.1/bid", shadowOf(main.getWebView()).getLastLoadedUrl());

        // "other" and "titleMessage" types open ExternalWebPage instead, the URL cut at "==" in
        // the same way.
        tap("other", "other", "http://127.0.0.1/ext");
        Intent ext = shadowOf(main).getNextStartedActivity();
        assertEquals(ExternalWebPage.class.getName(), ext.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ext", ext.getStringExtra("url"));
        tap("titleMessage", "", "http://127.0.0.1/title==t");
        assertEquals("http://127.0.0.1/title", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        tap("titleMessage", "", "http://127.0.0.1/plainTitle");
        assertEquals("http://127.0.0.1/plainTitle", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The broadcast receiver handles the same click action and loads the URL in the main
        // WebView.
        new NotificationBroadcastReceiver().onReceive(app, new Intent("notification_clicked")
                .putExtra("type", "message").putExtra("url", "http://127.0.0.1/received"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/received", shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void inTheBackMainComesToFront() {
        // create() without resume leaves the main screen in the back; the tap should bring it
        // forward with REORDER_TO_FRONT and pass the URL and menu as "flushUrl" and "menuname".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        tap("message", "message", "http://127.0.0.1/msg");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals("http://127.0.0.1/msg", next.getStringExtra("flushUrl"));
        assertEquals("message", next.getStringExtra("menuname"));
    }

    @Test
    public void withNoMainTheLaunchGoesThroughSplashToTheTab() throws Exception {
        // With no main screen the tap launches the splash screen; the intent the splash starts
        // after its delay builds the main screen, which should open tab 1 for menu "subscribe" and
        // load the URL.
        tap("message", "subscribe", "http://127.0.0.1/sub");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Intent next = TestSupport.nextStarted(TestSupport.startSplash(launch));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, main.getCurrentItem());
        assertEquals("http://127.0.0.1/sub", shadowOf(main.getWebView()).getLastLoadedUrl());
    }
}

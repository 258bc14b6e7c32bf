/*
 * Tests messages from the Huawei and Oppo push services reaching the main screen: token upload,
 * red dots, receive reports, taps that open a tab, and clearing notifications per brand. setUp
 * starts the app server and a resumed MainActivity that the whole test uses. data() builds the
 * payload these services deliver, and tearDown restores PushConstant.thisPhone because one test
 * replaces it.
 */
package com.fentador.jianyu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.R;
import com.fentador.jianyu.TestSupport;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.jsinterface.JyJsInterface;
import com.fentador.jianyu.utils.AppUtil;
import com.heytap.msp.push.mode.DataMessage;
import com.huawei.hms.push.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class VendorPushTest {
    private MockWebServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PushConstant.thisPhone = AppUtil.buildThisPhone();
        server.shutdown();
    }

    /**
     * The "info" field is itself a JSON string: data("message", "/m", "box") gives
     * {"info":"{\"msgid\":\"m1\",\"url\":\"/m\",\"menuname\":\"box\",\"reddot\":\"1\"}","type":"message"}.
     */
    private static String data(String type, String url, String menu) {
        return "{\"info\":\"{\\\"msgid\\\":\\\"m1\\\",\\\"url\\\":\\\"" + url + "\\\",\\\"menuname\\\":\\\"" + menu
                + "\\\",\\\"reddot\\\":\\\"1\\\"}\",\"type\":\"" + type + "\"}";
    }

    /**
     * Tabs 0 to 4 map to tab_dot_0 to tab_dot_4; the test waits because the dot is shown through
     * the main looper.
     */
    private void assertDot(int tab) {
        TestSupport.idleUntil(() -> main.findViewById(new int[]{R.id.tab_dot_0, R.id.tab_dot_1, R.id.tab_dot_2,
                R.id.tab_dot_3, R.id.tab_dot_4}[tab]).getVisibility() == View.VISIBLE);
    }

    private void assertOpened(int tab, String url) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab, main.getCurrentItem());
        assertEquals(url, shadowOf(main.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void huaweiTokenMessageAndTap() throws Exception {
        HuaWeiHmsMessageService service = Robolectric.buildService(HuaWeiHmsMessageService.class).create().get();
        // A new token is kept in OTHER_PUSH_TOKEN and uploaded to /jyapp/free/message/brand with
        // pushType=2.
        service.onNewToken("ht", null);
        assertEquals("ht", PushConstant.OTHER_PUSH_TOKEN);
        shadowOf(Looper.getMainLooper()).idle();
        String posts = GrpcPushTest.awaitPosts(server, "/jyapp/free/message/brand");
        assertTrue(posts.contains("pushToken=ht&pushType=2"));

        // Menu "subscribe" lights tab 1's dot, and the receive report is posted as for gRPC
        // messages.
        service.onMessageReceived(new RemoteMessage(data("message", "/m", "subscribe")));
        assertDot(1);
        assertTrue(GrpcPushTest.awaitPosts(server, "/jyapp/pushmessage/callback").contains("action=receive"));

        // A tapped Huawei notification arrives as a VIEW intent on the pushscheme URI with the
        // payload as its data parameter; menu "box" opens tab 3.
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse("pushscheme://com.fentador.jianyu/huawei?data="
                + data("message", "http://127.0.0.1/hw", "box")));
        Robolectric.buildActivity(HuaWeiPushCustomActivity.class, tapped).setup();
        assertOpened(3, "http://127.0.0.1/hw");
    }

    @Test
    public void oppoMessagesAndTap() {
        JyApplication app = (JyApplication) main.getApplication();
        DataMessage message = new DataMessage();
        // Menu "box" lights tab 3 and "me" lights tab 4; both Oppo service classes are expected to
        // handle the message the same way.
        message.setContent(data("message", "/m", "box"));
        Robolectric.buildService(OppoPushMessageService.class).create().get().processMessage(app, message);
        assertDot(3);
        message.setContent(data("message", "/m", "me"));
        Robolectric.buildService(OppoPushMessageService1.class).create().get().processMessage(app, message);
        assertDot(4);

        // Oppo's tap passes type, menuname and info as separate extras; menu "message" opens tab
        // 2.
        Intent tapped = new Intent(app, OppoInternalActivity.class).putExtra("type", "message").putExtra("menuname", "message")
                .putExtra("info", "{\"url\":\"http://127.0.0.1/op\",\"menuname\":\"message\"}");
        Robolectric.buildActivity(OppoInternalActivity.class, tapped).create();
        assertOpened(2, "http://127.0.0.1/op");
    }

    @Test
    public void clearPushMessageClearsOnHuaweiAndXiaomi() {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        JyJsInterface js = (JyJsInterface) shadowOf(main.getWebView()).getJavascriptInterface("JyObj");
        for (String brand : new String[]{"huawei", "xiaomi"}) {
            nm.notify(1, new Notification.Builder(main, "c").build());
            // thisPhone sets the brand; for both huawei and xiaomi, clearPushMessage should remove
            // every posted notification.
            PushConstant.thisPhone = new MyPhone(brand);
            js.clearPushMessage("");
            assertEquals(brand, 0, shadowOf(nm).size());
        }
    }
}

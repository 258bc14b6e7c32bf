/*
 * Tests the app's gRPC push path end to end against an in-process gRPC server on a free port and
 * the MockWebServer on the app server port. The app server's config answer points the client at
 * that gRPC server with a heartbeat setting of 1. The gRPC service hands out channel "c1" for the
 * default set and "h1" for the huawei set, registers every device as "p1", keeps each pushMsg
 * stream open in the stream field so the test can push messages, and records heartbeats and
 * push-backs in calls. GrpcPushClient and NotificationUtil keep static state, so reset() clears it
 * before and after each test, and tearDown first stops the client's executor and channel.
 */
package com.fentador.jianyu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.R;
import com.fentador.jianyu.TestSupport;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.grpc.PushProtos;
import com.fentador.jianyu.grpc.PushServiceGrpc;
import com.fentador.jianyu.utils.NotificationBroadcastReceiver;
import com.fentador.jianyu.utils.NotificationUtil;
import com.fentador.jianyu.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.grpc.InsecureServerCredentials;
import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GrpcPushTest {
    /**
     * Written from gRPC server threads and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * volatile because a gRPC thread sets it while the test thread polls it; null until the client
     * opens its push stream, and replaced each time the client opens a new one.
     */
    private volatile StreamObserver<PushProtos.MsgResp> stream;
    private Server grpc;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        // Port 0 lets the system pick a free port; the config answer reports the chosen one
        // through grpc.getPort().
        grpc = OkHttpServerBuilder.forPort(0, InsecureServerCredentials.create()).addService(new PushServiceGrpc.PushServiceImplBase() {
            @Override
            public void getChannels(PushProtos.ChannelReq r, StreamObserver<PushProtos.ChannelResp> o) {
                o.onNext(PushProtos.ChannelResp.newBuilder().putChannels("default", channels("c1"))
                        .putChannels("huawei", channels("h1")).build());
                o.onCompleted();
            }

            @Override
            public void register(PushProtos.RegReq r, StreamObserver<PushProtos.RegResp> o) {
                o.onNext(PushProtos.RegResp.newBuilder().setPushId("p1").build());
                o.onCompleted();
            }

            @Override
            public void pushMsg(PushProtos.MsgReq r, StreamObserver<PushProtos.MsgResp> o) {
                // Keeping the observer without completing it holds the server stream open, so the
                // test decides when to send messages or end it.
                stream = o;
            }

            @Override
            public void heartBeat(PushProtos.MsgReq r, StreamObserver<PushProtos.MsgPushResp> o) {
                calls.add("hb");
                o.onNext(PushProtos.MsgPushResp.getDefaultInstance());
                o.onCompleted();
            }

            @Override
            public void pushBack(PushProtos.MsgPushReq r, StreamObserver<PushProtos.MsgPushResp> o) {
                calls.add("back " + r.getAction() + " " + r.getMsgId() + " " + r.getUserId());
                o.onNext(PushProtos.MsgPushResp.getDefaultInstance());
                o.onCompleted();
            }
        }).build().start();
        server = TestSupport.startServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Only the config path gets real values; every other request, such as the callback
                // posts, is answered with "{}".
                return new MockResponse().setBody(r.getPath().startsWith("/jyapp/free/config")
                        ? "{\"pushGrpcServer\":\"127.0.0.1:" + grpc.getPort() + "\",\"pushGrpcHeartBeat\":1}" : "{}");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The client and its channel sit in static fields that outlive a test, so they are read by
        // reflection and shut down here; otherwise the scheduled executor would go on sending
        // heartbeats to a server that is gone.
        Object client = ReflectionHelpers.getStaticField(GrpcPushClient.class, "client");
        if (client != null) {
            ((ScheduledThreadPoolExecutor) ReflectionHelpers.getField(client, "mExecutor")).shutdownNow();
        }
        ManagedChannel channel = ReflectionHelpers.getStaticField(GrpcPushClient.class, "channel");
        if (channel != null) {
            channel.shutdownNow();
        }
        reset();
        grpc.shutdownNow();
        server.shutdown();
    }

    /**
     * Clears the static fields so each test starts with no client, no channel, an empty regId and
     * no notification manager.
     */
    private static void reset() {
        ReflectionHelpers.setStaticField(GrpcPushClient.class, "client", null);
        ReflectionHelpers.setStaticField(GrpcPushClient.class, "channel", null);
        ReflectionHelpers.setStaticField(GrpcPushClient.class, "regId", "");
        ReflectionHelpers.setStaticField(NotificationUtil.class, "notificationManager", null);
    }

    /**
     * One channel whose id and name are both the given id, at default importance.
     */
    private static PushProtos.Channels channels(String id) {
        return PushProtos.Channels.newBuilder().addChannels(PushProtos.Channel.newBuilder()
                .setId(id).setName(id).setImportance(NotificationManager.IMPORTANCE_DEFAULT)).build();
    }

    /** Takes the server's requests until one to each path has come; returns them as "path body" lines. */
    static String awaitPosts(MockWebServer server, String... paths) throws InterruptedException {
        // Requests are appended as "path body" lines, and a path counts as seen once "path "
        // occurs anywhere in the text. For example awaitPosts(server, "/a", "/b") keeps waiting
        // after "/a x"; once "/b y" arrives both match and it returns both lines. Each wait lasts
        // up to 10 s, and a timeout fails with the requests seen so far.
        StringBuilder seen = new StringBuilder();
        while (!Arrays.stream(paths).allMatch(p -> seen.indexOf(p + " ") >= 0)) {
            RecordedRequest r = server.takeRequest(10, TimeUnit.SECONDS);
            if (r == null) {
                throw new AssertionError("requests: " + seen);
            }
            seen.append(r.getPath()).append(' ').append(r.getBody().readUtf8()).append('\n');
        }
        return seen.toString();
    }

    @Test
    public void configuredPushRegistersShowsMessagesAndSignsOut() throws Exception {
        SPUtils.getInstance().put("token", "tk");
        // The splash screen starts push, which fetches the config and then registers with the gRPC
        // server.
        TestSupport.startSplash(new Intent()); // ComponentsUtil.pushPlateFormInit
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> stream != null);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the default channels are expected on this device; the huawei set is not created.
        TestSupport.idleUntil(() -> nm.getNotificationChannel("c1") != null);
        assertNull(nm.getNotificationChannel("h1"));
        // The registration id "p1" is expected both in preferences and in PushConstant.PUSH_GRPC.
        assertEquals("p1", SPUtils.getInstance().getString("grpc_push"));
        assertEquals("p1", PushConstant.PUSH_GRPC);

        // A type-1 message with menu "message" and red dot "1" should light tab 2's dot, post a
        // notification on channel c1 with its title, and report action=receive to the app server.
        stream.onNext(PushProtos.MsgResp.newBuilder().setMsgType(1).setTitle("T").setBody("B").setUrl("/m")
                .setPushType("message").setUserId("u1").setMenuName("message").setRedDot("1").setMsgId("m1")
                .setChannelId("c1").build());
        TestSupport.idleUntil(() -> main.findViewById(R.id.tab_dot_2).getVisibility() == View.VISIBLE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("c1", n.getChannelId());
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(awaitPosts(server, "/jyapp/pushmessage/callback").contains("action=receive"));

        // A type-2 signOut message should make the main WebView load the logout redirect URL and
        // push back action 1 with the message's id and user id.
        stream.onNext(PushProtos.MsgResp.newBuilder().setMsgType(2).setPushType("signOut").setUrl("")
                .setMsgId("m2").setUserId("u1").build());
        TestSupport.idleUntil(() -> AppConstant.LOGIN_OUT_REDIRECT_URL.equals(shadowOf(main.getWebView()).getLastLoadedUrl()));
        TestSupport.idleUntil(() -> calls.contains("back 1 m2 u1"));
        // With the heartbeat setting of 1, at least two heartbeats are expected while the test
        // runs.
        TestSupport.idleUntil(() -> calls.stream().filter("hb"::equals).count() >= 2);

        StreamObserver<PushProtos.MsgResp> closed = stream;
        closed.onCompleted(); // the server ends the stream; the client registers again after 20 s
        // Waits up to 30 s, more than the 20 s delay, for a new pushMsg stream to replace the
        // closed one.
        long end = System.currentTimeMillis() + 30_000;
        while (stream == closed && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotSame(closed, stream);
    }

    @Test
    public void dismissedNotificationIsPushedBack() {
        // This test sets the gRPC address directly instead of going through the config and the
        // splash screen.
        AppConstant.GRPC_IP = "127.0.0.1";
        AppConstant.GRPC_PORT = grpc.getPort();
        Context app = RuntimeEnvironment.getApplication();
        // Only channel c1 is created, the one the message names.
        NotificationUtil.initNotificationManager(app, PushProtos.ChannelResp.newBuilder().putChannels("default", channels("c1")).build());
        new NotificationUtil(app, 5, PushProtos.MsgResp.newBuilder().setMsgType(1).setMsgId("m3").setUserId("u3")
                .setChannelId("c1").build()).notified();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Dismissing a notification fires its deleteIntent; the test checks that it is a broadcast
        // to NotificationBroadcastReceiver and then delivers the saved intent to a receiver
        // itself.
        PendingIntent delete = shadowOf(nm).getNotification(5).deleteIntent;
        assertTrue(shadowOf(delete).isBroadcast());
        Intent saved = shadowOf(delete).getSavedIntent();
        assertEquals(NotificationBroadcastReceiver.class.getName(), saved.getComponent().getClassName());
        new NotificationBroadcastReceiver().onReceive(app, saved);
        // The receiver should push back action 1 with the message's id and user id.
        TestSupport.idleUntil(() -> calls.contains("back 1 m3 u3"));
    }
}

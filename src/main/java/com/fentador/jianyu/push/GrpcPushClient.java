/*
 * Keeps a gRPC push connection open. regPush registers the device UUID, stores the returned push
 * id in regId and preferences, then calls doConnect to open a server stream; receiveMsg turns each
 * streamed message into a notification or a forced logout. Failed registration, a failed stream
 * and an ended stream each wait 20 seconds and register again, so the cycle repeats. connectHb
 * sends heartbeats with the current regId, and pushBack acknowledges messages. Every call uses a
 * blocking stub, so each one runs on a pool thread.
 */
package com.fentador.jianyu.push;

import android.content.Context;
import android.util.Log;

import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.constant.PushTypeEnum;
import com.fentador.jianyu.http.Api;
import com.fentador.jianyu.utils.AppUtil;
import com.fentador.jianyu.utils.NotificationUtil;
import com.fentador.jianyu.utils.SPUtils;

import com.fentador.jianyu.grpc.PushProtos;
import com.fentador.jianyu.grpc.PushServiceGrpc;

import io.grpc.Channel;
import io.grpc.ManagedChannelBuilder;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Push客户端
 */
public class GrpcPushClient {

    private Context context;
    private static final String TAG = "GrpcPushClient";
    private static volatile GrpcPushClient client = null;

    /**
     * Tasks queue once 3 threads are busy; up to 5 threads exist only after 10 tasks wait; past
     * that, execute throws RejectedExecutionException.
     */
    static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                    3,
                    5,
                    1,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(10));

    private static Channel channel = null;
    /**
     * Empty until registration succeeds, so heartbeats sent earlier carry an empty push id.
     */
    private static String regId = "";

    /**
     * Heartbeats get their own thread, so they never wait behind blocking calls in executor.
     */
    final ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the second check stops two threads from creating two clients. Only the first
     * caller's context is kept.
     */
    public static GrpcPushClient getInstance(Context context) {
        if (client == null) {
            synchronized (Api.class) {
                if (client == null) {
                    client = new GrpcPushClient(context);
                }
            }
        }
        return client;
    }

    private GrpcPushClient(Context context) {
        this.context = context;
        if (channel == null) {
            channel = ManagedChannelBuilder.forAddress(AppConstant.GRPC_IP, AppConstant.GRPC_PORT).usePlaintext().build();
        }
    }

    /**
     * 取得注册id
     */
    public void regPush() {
        executor.execute(() -> {
            try {
                String uuid = AppUtil.getUUID(context);
                PushProtos.RegReq req = PushProtos.RegReq.newBuilder().setKey("jy").setUuid(uuid).build();
                PushProtos.RegResp resp = PushServiceGrpc.newBlockingStub(channel).register(req);
                Log.e(TAG, "regPush: -----" + resp.getPushId());
                regId = resp.getPushId();
                SPUtils.getInstance().put("grpc_push", regId);
                PushConstant.PUSH_GRPC = regId;
                doConnect(resp.getPushId());
            } catch (Exception e) {
                Log.e(TAG, "regPush: " + e);
                // The sleep blocks this pool thread for 20 seconds. regPush then submits a new
                // task instead of looping here, so retries repeat every 20 seconds while
                // registration fails.
                try {
                    // 注册失败 20秒后重新注册
                    Thread.sleep(20000);
                    regPush();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 心跳保持连接
     */
    public void connectHb() {
        // The first beat runs at once. Later beats start GRPC_HB seconds, in milliseconds, after
        // the previous one ends, so 30 gives 30000 ms. The catch keeps one failure from cancelling
        // all later runs.
        mExecutor.scheduleWithFixedDelay(() -> {
            try {
                PushProtos.MsgReq msgReq = PushProtos.MsgReq.newBuilder().setPushId(regId).build();
                Log.e(TAG, "connectHb: ---心跳---" + PushServiceGrpc.newBlockingStub(channel).heartBeat(msgReq).getStatus());
            } catch (Exception e) {
                Log.e(TAG, "connectHb: " + e);
            }
        }, 0, AppConstant.GRPC_HB * 1000, TimeUnit.MILLISECONDS);
    }


    public static String getRegId() {
        return regId;
    }

    /**
     * 建立连接
     *
     * @param pushId 注册id
     */
    public void doConnect(String pushId) {
        executor.execute(() -> {
            try {
                Iterator<PushProtos.MsgResp> stub = PushServiceGrpc.newBlockingStub(channel)
                        .pushMsg(PushProtos.MsgReq.newBuilder().setPushId(pushId).build());
                // hasNext blocks until a message arrives or the stream ends, so this task holds a
                // pool thread for the whole connection.
                while (stub.hasNext()) {
                    PushProtos.MsgResp resp = stub.next();
                    Log.e(TAG, "doConnect: " + resp.toString());
                    // 处理接受到的消息
                    receiveMsg(resp);
                }
                // 服务端关闭连接 20秒后重新注册
                Thread.sleep(20000);
                regPush();
            } catch (Exception e) {
                Log.e(TAG, "run1: " + e);
                Log.e(TAG, "run2: " + AppConstant.GRPC_IP + ":" + AppConstant.GRPC_PORT);
                try {
                    // gRPC连接失败 20秒后重新注册
                    Thread.sleep(20000);
                    regPush();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }


    public void pushBack(int action, String msgId, String userId) {
        executor.execute(() -> {
            try {
                PushProtos.MsgPushReq msgReq = PushProtos.MsgPushReq.newBuilder().setAction(action).setMsgId(msgId).setUserId(userId).build();
                Log.e(TAG, "receiveMsg: " + PushServiceGrpc.newBlockingStub(channel).pushBack(msgReq).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 接收消息
     */
    private void receiveMsg(PushProtos.MsgResp resp) {
        if (resp.getMsgType() == 1L) {
            // Ids step up from the stored value, so a stored 7 gives 8. The new id is saved after
            // posting, so each message gets a new id.
            int id = SPUtils.getInstance().getNotifyId() + 1;
            NotificationUtil util = new NotificationUtil(context, id, resp);
            util.notified();
            SPUtils.getInstance().setNotifyId(id);
            JyMessage message = new JyMessage(
                    resp.getTitle(),
                    resp.getBody(),
                    resp.getUrl(),
                    resp.getPushType(),
                    0,
                    0,
                    resp.getUserId(),
                    "",
                    "",
                    "",
                    resp.getMenuName(),
                    resp.getRedDot(),
                    resp.getMsgId()
            );
            // The application context must be a JyApplication for this cast.
            PushUtil.getInstanceUtils().onNotificationMessageArrived((JyApplication) context.getApplicationContext(), null, message, PushTypeEnum.GPUSH);
        } else if (resp.getMsgType() == 2L) {
            // 同一账号退出登陆
            if (AppUtil.isLogged(context) && "".equals(resp.getUrl()) && resp.getPushType().equals("signOut")) {
                NotifyUtil.sendLoginOutMsg(context.getApplicationContext(), "退出登录");
                Log.e(TAG, "【Grpc推送】收到同一账号退出登录消息...");
                // Action 1 acknowledges the sign-out message to the server.
                pushBack(1, resp.getMsgId(), resp.getUserId());
            }
        }
    }

    public void getChannel() {
        executor.execute(() -> {
            try {
                PushProtos.ChannelReq channelReq = PushProtos.ChannelReq.newBuilder().build();
                PushProtos.ChannelResp resp = PushServiceGrpc.newBlockingStub(channel).getChannels(channelReq);
                Log.e(TAG, "getChannel: " + resp.getChannelsMap().toString());
                // The server's channel map goes to NotificationUtil to set up notification
                // channels; failures are only printed.
                NotificationUtil.initNotificationManager(context, resp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}

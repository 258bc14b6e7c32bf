/*
 * Sets up third-party SDKs through a lazily created singleton whose three calls are independent of
 * each other: analytics, WeChat sharing, and gRPC push. Push setup is the only one that talks to
 * the server. It fetches the push server address and heartbeat on an IO thread and stores them in
 * AppConstant's static fields. It then creates the push client and connects it.
 */
package com.fentador.jianyu.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.http.Api;
import com.fentador.jianyu.push.GrpcPushClient;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.schedulers.Schedulers;

/**
 * 第三方组件初始化(用户同意隐私政策之后)
 */
public class ComponentsUtil {

    private static final String TAG = "ComponentsUtil";

    /**
     * 友盟
     */
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_CHANNEL = "Umeng";

    /**
     * 微信开放平台
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    private static final String FILE_PROVIDER = "com.fentador.jianyu.fileprovider";

    /**
     * volatile is needed so the unlocked read in getInstance never sees a reference to a partly
     * built instance published by another thread.
     */
    private static volatile ComponentsUtil instance;

    private ComponentsUtil() {
    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static ComponentsUtil getInstance() {
        if (instance == null) {
            synchronized (ComponentsUtil.class) {
                if (instance == null) {
                    instance = new ComponentsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 友盟统计初始化
     */
    public void initComponents() {
        // The application context is passed, so no activity or other short-lived context is kept
        // by the SDK through this call.
        UMConfigure.init(JyApplication.getAppContext(), UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * 友盟分享(微信)初始化
     */
    public void ymShareOfSocializationInit(Context context) {
        UMShareAPI.init(context, UMENG_APP_KEY);
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRET);
        PlatformConfig.setFileProvider(FILE_PROVIDER);
    }

    /**
     * 推送初始化: 取得gRPC推送服务地址和心跳间隔, 再注册并连接
     */
    @SuppressLint("CheckResult")
    public void pushPlateFormInit(Application app) {
        // subscribeOn puts the request on the IO scheduler and no observeOn follows, so the
        // consumer below also runs off the main thread.
        Api.getInstance().getApiService().getGrpcAds()
                .subscribeOn(Schedulers.io())
                .subscribe(entity -> {
                    String[] server = entity.pushGrpcServer.split(":");
                    AppConstant.GRPC_IP = server[0];
                    AppConstant.GRPC_PORT = Integer.parseInt(server[1]);
                    AppConstant.GRPC_HB = entity.pushGrpcHeartBeat;
                    Log.e(TAG, "gRPC推送服务: " + entity.pushGrpcServer + ", 心跳: " + entity.pushGrpcHeartBeat);
                    // The address and heartbeat are stored before the client is fetched. Channel,
                    // registration and heartbeat are then started in that order.
                    GrpcPushClient client = GrpcPushClient.getInstance(app);
                    client.getChannel();
                    client.regPush();
                    client.connectHb();
                }, throwable -> Log.e(TAG, "推送初始化失败: " + throwable));
    }
}

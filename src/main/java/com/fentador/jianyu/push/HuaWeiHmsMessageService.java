/*
 * Receives push tokens and data messages from Huawei's push service and forwards both to PushUtil,
 * tagged HUA_WEI_PUSH. Messages are passed as the RemoteMessage's string form, with no parsed
 * message object.
 */
package com.fentador.jianyu.push;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.constant.PushTypeEnum;
import com.umeng.socialize.utils.DeviceConfigInternal;

/**
 * 华为推送中继服务
 */
public class HuaWeiHmsMessageService extends HmsMessageService {
    private static final String TAG = "HuaWeiHmsMessageService";

    /**
     * 接收token
     *
     * @param token 推送token
     */
    @Override
    public void onNewToken(String token, Bundle bundle) {
        // The token is forwarded with DeviceConfigInternal.context, a static context from the
        // share SDK, instead of this service as context.
        Log.e(TAG, String.format("华为推送getToken result:[%s]", token));
        // 接受上报Token
        PushUtil.getInstanceUtils().onPushTokenReceived(DeviceConfigInternal.context, token, PushTypeEnum.HUA_WEI_PUSH);
    }

    /**
     * 接收推送消息
     *
     * @param remoteMessage 消息
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 获取应用上下文对象
        JyApplication jyApplication = (JyApplication) getApplicationContext();
        // 打印消息内容
        Log.i(TAG, "received message: " + remoteMessage.getNotification());
        Log.i(TAG, "received message: " + remoteMessage.toString());
        // 交由PushUtil进行消息处理
        PushUtil.getInstanceUtils().onNotificationMessageArrived(jyApplication, remoteMessage.toString(), null, PushTypeEnum.HUA_WEI_PUSH);
    }

}

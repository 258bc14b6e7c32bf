/*
 * Central handler for push events from every channel. On arrival it parses the message if needed,
 * lights the menu's red dot when the main screen exists and reports a receive count. On a click it
 * parses the message, completes relative URLs, hands the click to NotifyUtil, reports message
 * statistics and reports an open count. A received push token is stored in
 * PushConstant.OTHER_PUSH_TOKEN and posted to the MainHandler with the channel code. The static
 * report methods post form data with OkHttpUtils and only log the outcome; both read
 * PushConstant.thisPhone, which must be set first.
 */
package com.fentador.jianyu.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fentador.components.utils.StringUtil;
import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.MainHandlerMessage;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.constant.PushTypeEnum;
import com.fentador.jianyu.utils.AppUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 推送消息分发: 各推送通道(gRPC, 华为, OPPO)收到的消息、点击事件和推送token都交由这里处理
 */
public class PushUtil {

    private static final String TAG = "PushUtil";

    private static PushUtil instance;

    private PushUtil() {
    }

    /**
     * Lazy singleton; synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PushUtil getInstanceUtils() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    /**
     * 收到推送消息
     *
     * @param app        应用
     * @param strMessage 消息原文(jyMessage 为空时解析)
     * @param jyMessage  已解析的消息, 可为空
     * @param pushType   推送通道
     */
    public void onNotificationMessageArrived(JyApplication app, String strMessage, JyMessage jyMessage, PushTypeEnum pushType) {
        // A message that fails to parse is logged and dropped, so no count is reported for it.
        if (jyMessage == null) {
            try {
                jyMessage = NotifyUtil.FormatMsg(strMessage);
            } catch (Exception e) {
                Log.e(TAG, "推送消息解析失败: " + strMessage + ", " + e);
                return;
            }
        }
        Log.e(TAG, String.format("【%s】收到推送消息,msgId:[%s]", pushType, jyMessage.getMsgId()));
        //主页面存在时, 显示消息对应菜单的小红点
        if ("1".equals(jyMessage.getRedDot()) && app.getMainHandler() != null) {
            NotifyUtil.dealNotifyRedSpot(app, jyMessage.getMenuName(), 1);
        }
        // Reported even when no red dot is shown.
        sendPushMsgSucCount(pushType, "receive");
    }

    /**
     * 点击推送消息
     *
     * @param app        应用
     * @param strMessage 消息原文
     * @param pushType   推送通道
     */
    public void onNotificationMessageClicked(JyApplication app, String strMessage, PushTypeEnum pushType) {
        JyMessage jyMessage;
        try {
            // Unlike arrivals, clicks always parse strMessage.
            jyMessage = NotifyUtil.FormatMsg(strMessage);
        } catch (Exception e) {
            Log.e(TAG, "推送消息解析失败: " + strMessage + ", " + e);
            return;
        }
        Log.e(TAG, String.format("【%s】点击推送消息,msgId:[%s]", pushType, jyMessage.getMsgId()));
        String type = jyMessage.getType();
        String url = jyMessage.getUrl();
        //相对路径补全服务端地址 ("=="之后的附加信息由页面处理时截掉)
        if (!StringUtil.isEmpty(url) && !(url.contains("http://") || url.contains("https://"))) {
            url = AppConstant.APP_SERVER_URL_PREFIX + url;
        }
        NotifyUtil.dealNotifyClickEvent(app, type, url, jyMessage.getTitle(), jyMessage.getMenuName());
        if ("message".equals(type) || "titleMessage".equals(type)) {//新通知信息数据上报
            // Sends the URL as received, not the completed one.
            AppUtil.SendStatistics(jyMessage.getUrl(), jyMessage.getUserId(), "C");
        }
        sendPushMsgSucCount(pushType, "open");
    }

    /**
     * 收到第三方推送token: 保存, 并交给主页面发送到服务端
     */
    public void onPushTokenReceived(Context context, String pushToken, PushTypeEnum pushType) {
        Log.e(TAG, String.format("【%s】收到推送token:[%s]", pushType, pushToken));
        // The latest token overwrites any earlier one in PushConstant.OTHER_PUSH_TOKEN.
        PushConstant.OTHER_PUSH_TOKEN = pushToken;
        Bundle data = new Bundle();
        data.putString("pushToken", pushToken);
        // The enum's code, not the enum itself, travels in the Bundle, and the receiver maps it
        // back by code.
        data.putInt("pushType", pushType.getCode());
        // If no main screen exists, the message is dropped with a log entry, but the token stays
        // stored.
        AppUtil.sendMessageToMainHandler(context, data, MainHandlerMessage.ON_PUSH_TOKEN_RECEIVED_SUCCESSFUL);
    }

    /**
     * 推送token及手机品牌上报服务端
     */
    public static void sendPushTokenToServer(MainActivity mainActivity, String userToken, String pushToken, PushTypeEnum pushType) {
        // Asynchronous form post of the user token, push token, channel code and phone brand;
        // errors are only logged.
        OkHttpUtils.post()
                .url(AppConstant.SendBrandUrl)
                .addHeader("User-Agent", "android")
                .addParams("token", userToken)
                .addParams("pushToken", pushToken)
                .addParams("pushType", String.valueOf(pushType.getCode()))
                .addParams("phonetype", PushConstant.thisPhone.getBrand())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e(TAG, "推送token上报失败: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.e(TAG, "推送token上报结果: " + response);
                    }
                });
    }

    /**
     * 推送消息数量统计(收到 receive / 打开 open)
     */
    public static void sendPushMsgSucCount(PushTypeEnum pushType, String action) {
        // The user token is read from local storage at call time, and action is "receive" or
        // "open" from the callers above.
        OkHttpUtils.post()
                .url(AppConstant.MsgPushCount)
                .addHeader("User-Agent", "android")
                .addParams("token", AppUtil.getLocalUserToken(JyApplication.getAppContext()))
                .addParams("pushType", String.valueOf(pushType.getCode()))
                .addParams("phonetype", PushConstant.thisPhone.getBrand())
                .addParams("action", action)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e(TAG, "推送消息统计失败: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.e(TAG, "推送消息统计结果: " + response);
                    }
                });
    }
}

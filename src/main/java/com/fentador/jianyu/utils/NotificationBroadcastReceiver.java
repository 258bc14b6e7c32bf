/*
 * Handles the two notification actions. A click normalises the pushed url, hands it to the click
 * handler and records an open. A dismissal reports the message back to the push client using msgId
 * and userId. For either action, a TYPE extra other than -1 is taken as a notification id, and
 * that notification is cancelled first.
 */
package com.fentador.jianyu.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fentador.components.utils.StringUtil;
import com.fentador.jianyu.constant.PushTypeEnum;
import com.fentador.jianyu.push.GrpcPushClient;
import com.fentador.jianyu.push.NotifyUtil;
import com.fentador.jianyu.push.PushUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {


    private static final String TAG = "NotificationBroadcastReceiver";
    public static final String TYPE = "TYPE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // -1 marks a missing TYPE extra, so no notification is cancelled.
        int nid = intent.getIntExtra(TYPE, -1);
        String msgId = intent.getStringExtra("msgId");
        String userId = intent.getStringExtra("userId");
        //如果关闭或点击通知就移除通知,
        if (nid != -1) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(nid);
        }
        if (action.equals("notification_clicked")) {
            Log.e(TAG, "onReceive: click---");
            String url = "";
            String title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            String pushType = intent.getStringExtra("type");
            String menuName = intent.getStringExtra("menuName");
            Log.e(TAG, String.format("【%s】点击推送消息,msgId:[%s]", "GRPC推送", msgId));
            if (!StringUtil.isEmpty(url)) {
                if ("message".equals(pushType) && url.contains("==")) {
                    // Message pushes keep only the part of the url before the first "==".
                    url = url.substring(0, url.indexOf("=="));
                }
                // This recheck is needed because trimming at "==" leaves an empty string when the
                // url starts with it. Urls lacking an http or https scheme are treated as relative
                // paths.
                if (!StringUtil.isEmpty(url)) {
                    if (!(url.contains("http://") || url.contains("https://"))) {
                        url = "https://app.example" + url;
                    }
                } else {
                    url = "";
                }
            } else {
                url = "";
            }
            NotifyUtil.dealNotifyClickEvent(context.getApplicationContext(), pushType, url, title, menuName);
            if ("message".equals(pushType)||"titleMessage".equals(pushType)) {
                // Statistics get the raw url extra, not the trimmed and prefixed url given to the
                // click handler.
                String pushesUrl = intent.getStringExtra("url");
                AppUtil.SendStatistics(pushesUrl, userId, "C");
            }
            PushUtil.sendPushMsgSucCount(PushTypeEnum.GPUSH, "open");
        } else if (action.equals("notification_canceled")) {
            Log.e(TAG, "onReceive: cancel---");
            GrpcPushClient.getInstance(context).pushBack(1, msgId, userId);
        }
    }

}

/*
 * Acts as an invisible entry point for notification actions and dismisses the notification whose
 * id arrived in "nid". For "notification_clicked" it normalizes the URL, hands it to NotifyUtil
 * and reports the open; for "notification_canceled" it reports the cancellation through pushBack.
 * It finishes in every case without setting a layout.
 */
package com.fentador.jianyu;

import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.fentador.components.utils.StringUtil;
import com.fentador.jianyu.constant.PushTypeEnum;
import com.fentador.jianyu.push.GrpcPushClient;
import com.fentador.jianyu.push.NotifyUtil;
import com.fentador.jianyu.push.PushUtil;
import com.fentador.jianyu.utils.AppUtil;

import java.util.Objects;

public class TrampolineActivity extends AppCompatActivity {


    private static final String TAG = "TrampolineActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msgId = getIntent().getStringExtra("msgId");
        String userId = getIntent().getStringExtra("userId");
        int nid = getIntent().getIntExtra("nid", 0);
        if (nid != 0) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(nid);
        }
        if (Objects.equals(getIntent().getAction(), "notification_clicked")) {
            String title = getIntent().getStringExtra("title");
            String url = getIntent().getStringExtra("url");
            String type = getIntent().getStringExtra("type");
            String menuName = getIntent().getStringExtra("menuName");
            Log.e(TAG, String.format("【%s】点击推送消息,msgId:[%s]", "GRPC推送", msgId));
            if (!StringUtil.isEmpty(url)) {
                if ("message".equals(type) && url.indexOf("==") >= 0) {
                    url = url.substring(0, url.indexOf("=="));
                }
                if (!StringUtil.isEmpty(url)) {
                    if (!(url.contains("http://") || url.contains("https://"))) {
                        url = "https://app.portal.example" + url;
                    }
                } else {
                    url = "";
                }
            } else {
                url = "";
            }

            NotifyUtil.dealNotifyClickEvent(getApplicationContext(),
                    type, url, title, menuName);

            if ("message".equals(type) || "titleMessage".equals(type)) {//新通知信息数据上报
                // Statistics receive the raw "url" extra, not the normalized value.
                AppUtil.SendStatistics(getIntent().getStringExtra("url"), userId, "C");
            }
            PushUtil.sendPushMsgSucCount(PushTypeEnum.GPUSH, "open");
        } else if (Objects.equals(getIntent().getAction(), "notification_canceled")) {
            Log.e(TAG, "onReceive: cancel---");
            GrpcPushClient.getInstance(this).pushBack(1, msgId, userId);
        }

        finish();
    }
}

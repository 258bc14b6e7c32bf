/*
 * Creates notification channels from a server-supplied channel configuration and builds one
 * notification per pushed message. Tapping it launches TrampolineActivity; dismissing it
 * broadcasts to NotificationBroadcastReceiver. The NotificationManager lives in a static field
 * that only initNotificationManager sets, so that method must run before any instance calls
 * notified(). Each instance builds its Notification in the constructor from the MsgResp. notifyId
 * is both the notification id and the PendingIntent request code, which keeps the intents of
 * different messages apart.
 */
package com.fentador.jianyu.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.fentador.jianyu.R;
import com.fentador.jianyu.TrampolineActivity;
import com.fentador.jianyu.constant.PushConstant;

import com.fentador.jianyu.grpc.PushProtos;

import java.util.Objects;

public class NotificationUtil extends ContextWrapper {

    private static final String TAG = "NotificationUtil";
    private Notification notification;
    private static NotificationManager notificationManager;
    private int notifyId = 0;
    /**
     * Vibration pattern in milliseconds: wait 0, vibrate 1 s, pause 1 s, vibrate 1 s.
     */
    long[] vibrates = {0,1000,1000,1000};
    private PushProtos.MsgResp resp;

    public NotificationUtil(Context context,int id, PushProtos.MsgResp resp) {
        super(context);
        this.notifyId = id;
        this.resp = resp;
        baseNotification();
    }

    public static void initNotificationManager(Context context, PushProtos.ChannelResp channelResp){
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Channels exist only from Android 8.0 (O); below that the method only caches the manager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            //判断什么手机
            String phoneType = PushConstant.thisPhone.getBrand();
            // The brand picks which channel set is read from the map. An exact match on huawei,
            // oppo, vivo or xiaomi selects that set, and anything else selects "default". The map
            // needs an entry for the chosen key, because the lookup result is used directly.
            String channelType = "default";
            if (Objects.equals(phoneType, "huawei")){
                channelType = "huawei";
            }else if (Objects.equals(phoneType, "oppo")){
                channelType = "oppo";
            }else if (Objects.equals(phoneType, "vivo")){
                channelType = "vivo";
            }else if (Objects.equals(phoneType, "xiaomi")){
                channelType = "xiaomi";
            }

            PushProtos.Channels channels = channelResp.getChannelsMap().get(channelType);

            for (int i = 0; i < channels.getChannelsCount(); i++) {
                //如果自定义就取自定义的id和名字等等
                String mId = channels.getChannels(i).getId();
                String name = channels.getChannels(i).getName();
                // Importance comes from the server value cast to int. Creating a channel whose id
                // already exists updates its name and description instead of adding a second
                // channel.
                NotificationChannel channel = new NotificationChannel(mId, name, (int) channels.getChannels(i).getImportance());
                channel.setDescription(channels.getChannels(i).getDescribe());
                channel.enableLights(true);
                // 是否在久按桌面图标时显示此渠道的通知
                channel.setShowBadge(true);
                //屏幕是否可见，可不设置
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void baseNotification(){

        Intent intent = new Intent(this, TrampolineActivity.class);
        intent.setAction("notification_clicked");
        intent.putExtra("nid", notifyId);
        intent.putExtra("userId", resp.getUserId());
        intent.putExtra("msgId",resp.getMsgId());
        intent.putExtra("type", resp.getPushType());
        intent.putExtra("menuName", resp.getMenuName());
        intent.putExtra("url", resp.getUrl());
        intent.putExtra("title", resp.getTitle());
        intent.putExtra("redDot", resp.getRedDot());
        PendingIntent pendingIntent = null;
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // used there. FLAG_CANCEL_CURRENT drops any earlier intent with the same request code, so
        // the new extras take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
                    PendingIntent.FLAG_IMMUTABLE
                            | PendingIntent.FLAG_CANCEL_CURRENT);
        }else {
            pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The delete intent goes to the broadcast receiver, which reports the dismissal with msgId
        // and userId.
        Intent cancelIntentPush = new Intent(this, NotificationBroadcastReceiver.class);
        cancelIntentPush.setAction("notification_canceled");
        cancelIntentPush.putExtra("nid", notifyId);
        cancelIntentPush.putExtra("userId", resp.getUserId());
        cancelIntentPush.putExtra("msgId", resp.getMsgId());

        PendingIntent cancelPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            cancelPendingIntent = PendingIntent.getBroadcast(this, notifyId, cancelIntentPush,
            PendingIntent.FLAG_IMMUTABLE);
        }else {
            cancelPendingIntent = PendingIntent.getBroadcast(this, notifyId,
            cancelIntentPush, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        //创建标准的消息通知
        notification = new Notification.Builder(getApplicationContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(resp.getTitle())
                .setContentText(resp.getBody())        //正文内容
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVibrate(vibrates)
                .setWhen(System.currentTimeMillis())       //设置显示通知的时间
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)        //设置点击通知的PendingIntent

                .setDeleteIntent(cancelPendingIntent)
                .setChannelId(resp.getChannelId())      // 渠道id
                .setCategory(resp.getCategory())        // 通知类别
                .build();
    }

    //显示通知
    public void notified() {
        // Uses the static manager set by initNotificationManager. Below Android O the notification
        // is posted again through NotificationManagerCompat under the same id, which replaces it
        // rather than adding a second one.
        notificationManager.notify(notifyId, notification);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(getApplicationContext());
            managerCompat.notify(notifyId, notification);
        }
    }
}

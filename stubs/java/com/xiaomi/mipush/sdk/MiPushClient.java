/* Stand-in for Xiaomi push's MiPushClient: clearing the app's notifications. */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class MiPushClient {

    private MiPushClient() {
    }

    /** Cancels all of the app's notifications. */
    public static void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}

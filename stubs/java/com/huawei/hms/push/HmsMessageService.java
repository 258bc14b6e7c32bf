/* Stand-in for Huawei push (HMS) HmsMessageService: the host service whose callbacks the app overrides. */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /** A new push token for this device. */
    public void onNewToken(String token, Bundle bundle) {
    }

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

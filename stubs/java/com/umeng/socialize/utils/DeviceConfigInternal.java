/* Stand-in for the Umeng share SDK's DeviceConfigInternal: its context is the application context once UMShareAPI.init/get has run. */
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfigInternal {

    public static Context context;

    private DeviceConfigInternal() {
    }
}

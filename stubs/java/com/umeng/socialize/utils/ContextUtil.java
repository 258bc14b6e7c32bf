/* Stand-in for the Umeng share SDK's ContextUtil: the application context, set by UMShareAPI.init/get. */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    private static Context context;

    private ContextUtil() {
    }

    /** @return the application context, or null before the share SDK was initialised */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}

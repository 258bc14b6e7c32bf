/* Stand-in for the Umeng share SDK's UMShareAPI: no WeChat or QQ on this device, so sign-in answers as the
   service does when the app is not installed; removing an authorisation completes. Callbacks on the main looper. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.DeviceConfigInternal;

import java.util.HashMap;

public class UMShareAPI {

    /** The message of the error the service gives when the platform's app is not installed. */
    static final String NOT_INSTALLED = "没有安装应用";
    /** action code of an authorisation (sign-in) */
    static final int ACTION_AUTH = 0;
    /** action code of removing an authorisation */
    static final int ACTION_DELETE = 1;

    /** The Umeng common SDK (UMConfigure) accepts a share SDK only when this field is declared. */
    private static final boolean isZyb = true;
    private static volatile UMShareAPI instance;
    private static String appKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    /** Keeps the application context for ContextUtil and DeviceConfigInternal. */
    public static void init(Context context, String key) {
        appKey = key;
        setAppContext(context);
    }

    public static UMShareAPI get(Context context) {
        if (ContextUtil.getContext() == null) {
            setAppContext(context);
        }
        if (instance == null) {
            synchronized (UMShareAPI.class) {
                if (instance == null) {
                    instance = new UMShareAPI();
                }
            }
        }
        return instance;
    }

    private static void setAppContext(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ContextUtil.setContext(app);
        DeviceConfigInternal.context = app;
    }

    /** Sign-in with the platform: its app is not installed, so onError(platform, 0, "没有安装应用"). */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> listener.onError(platform, ACTION_AUTH, new Throwable(NOT_INSTALLED)));
    }

    /** Removes the platform's authorisation: nothing is kept here, so it completes. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
        });
    }
}

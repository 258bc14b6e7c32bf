/*
 * Static helpers used across the app: status bar styling, network and login checks, version and
 * device info, posting messages to the main screen's handler, statistics reporting, a persisted
 * device id, and file paths for photos and content URIs. Stored values such as the user token and
 * the device id come from SPUtils.
 */
package com.fentador.jianyu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentador.components.utils.StringUtil;
import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.handler.MainHandler;
import com.fentador.jianyu.push.MyPhone;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;

/**
 * 应用公共工具
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * 状态栏文字颜色
     *
     * @param activity    页面
     * @param dark        true: 深色文字图标(浅色状态栏); false: 浅色文字图标
     * @param transparent true: 状态栏透明, 显示页面背景
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark, boolean transparent) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // Transparency is only ever added; passing false leaves an earlier transparent setting in
        // place.
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Reads the current flags and flips only the light-status-bar bit, so other system UI
        // flags set elsewhere are kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * 网络是否连接
     */
    public static boolean NetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is reported as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 本地保存的用户token, 没有时为 ""
     */
    public static String getLocalUserToken(Context context) {
        // Reads the "token" key from SPUtils; isLogged treats any non-empty value as logged in.
        return SPUtils.getInstance().getString("token");
    }

    public static boolean isLogged(Context context) {
        return !StringUtil.isEmpty(getLocalUserToken(context));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the package lookup fails.
            Log.e(TAG, "getVersionName: " + e.getMessage());
            return "";
        }
    }

    /**
     * 是否是底部导航的某个tab首页
     */
    public static boolean isMainNavPage(String url) {
        // Compares url against the default page of every index from PAGE_SEARCH to PAGE_ME
        // inclusive, using the map value's equals.
        for (int i = AppConstant.PAGE_SEARCH; i <= AppConstant.PAGE_ME; i++) {
            if (AppConstant.DEFAULT_PAGE_URL_MAP.get(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 发送消息到主页面的Handler, 主页面不存在时不发送
     *
     * @param data 可为空
     */
    public static void sendMessageToMainHandler(Context context, Bundle data, int what) {
        MainHandler mainHandler = JyApplication.getAppContext().getMainHandler();
        // MainActivity publishes its handler in onCreate and clears it in onDestroy; without a
        // handler the message is logged and lost, not queued.
        if (mainHandler == null) {
            Log.e(TAG, "主页面不存在, 消息未发送: " + what);
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        // A null Bundle sends a message with only what set.
        if (data != null) {
            msg.setData(data);
        }
        mainHandler.sendMessage(msg);
    }

    /**
     * 数据统计上报
     *
     * @param url    推送消息的url(或页面埋点的类型)
     * @param userId 推送消息的用户id(或页面埋点的统计id)
     * @param event  事件: "C" 点击(或页面埋点的页面名)
     */
    public static void SendStatistics(String url, String userId, String event) {
        // Asynchronous form post; the outcome is only logged and nothing is retried.
        OkHttpUtils.post()
                .url(AppConstant.StatisticsUrl)
                .addHeader("User-Agent", "android")
                .addParams("url", url)
                .addParams("userid", userId)
                .addParams("event", event)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e(TAG, "统计上报失败: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.e(TAG, "统计上报结果: " + response);
                    }
                });
    }

    /**
     * 设备唯一标识: 第一次生成后保存
     */
    public static String getUUID(Context context) {
        String uuid = SPUtils.getInstance().getString("uuid");
        // Generated once and stored under "uuid", so later calls return the same value until that
        // storage is cleared.
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtils.getInstance().put("uuid", uuid);
        }
        return uuid;
    }

    public static MyPhone buildThisPhone() {
        // Locale.ROOT keeps lower-casing independent of the device locale, which matters for
        // letters such as the Turkish dotted I.
        return new MyPhone(Build.BRAND.toLowerCase(Locale.ROOT));
    }

    /**
     * 屏幕密度(dpi)
     */
    public static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 拍照图片的保存路径
     */
    public static String createImagePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Builds the name from IMAGE_FILE_NAME and the current time in milliseconds, inside the
        // app's external pictures directory; the file itself is not created here.
        return new File(dir, String.format(AppConstant.IMAGE_FILE_NAME, System.currentTimeMillis())).getAbsolutePath();
    }

    /**
     * uri对应的文件路径: content uri 的内容复制到缓存目录
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        // File URIs already name a path and are returned as is.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are copied 8 KB at a time into a new cache file, named in the same way as
        // camera images.
        File file = new File(context.getCacheDir(), String.format(AppConstant.IMAGE_FILE_NAME, System.currentTimeMillis()));
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A failed copy is only logged, and the cache path is returned either way.
            Log.e(TAG, "getFilePathByUri: " + e.getMessage());
        }
        return file.getAbsolutePath();
    }
}

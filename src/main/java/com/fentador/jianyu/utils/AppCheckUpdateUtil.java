/*
 * Runs the in-app update flow. It posts device and version details to the update-check endpoint,
 * and when the reply asks for an update and the reminder interval has passed, it shows a dialog
 * that cannot be cancelled. Confirming either opens the APK link in a browser, or downloads the
 * APK with a progress dialog and launches the package installer, falling back to the app market or
 * the browser if the download fails. Each step is reported to the server through updateAction. The
 * activity and application are kept in static fields, so getInstance must be called before any
 * other method.
 */
package com.fentador.jianyu.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.R;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.PushConstant;
import com.umeng.analytics.AnalyticsConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * @des：检测app更新工具类
 */
public class AppCheckUpdateUtil {

    private static final String TAG = "AppUpdateCheckService";
    private static MainActivity context;
    private static AppCheckUpdateUtil instance;

    private AppCheckUpdateUtil() {
    }

    /**
     * These initializers read the static context, so they work only because getInstance assigns
     * context before constructing the instance. The directories are fixed from the first activity
     * and reused afterwards.
     */
    private String extFileDir = String.valueOf(context.getExternalFilesDir("/jybz"));
    private String intFileDir = context.getFilesDir().getAbsolutePath();
    private static JyApplication app;

    public static AppCheckUpdateUtil getInstance(MainActivity mcontext) {
        // Clearing the reference makes showUpdataDialog build a fresh dialog on the new activity
        // the next time it is called.
        if (instance != null && context != mcontext) {
            instance.dialog = null;// 旧的对话框属于已销毁的页面
        }
        context = mcontext;
        app = (JyApplication) mcontext.getApplicationContext();
        if (instance == null) {
            instance = new AppCheckUpdateUtil();
        }
        return instance;
    }


    /**
     * The dialog is reused across checks, and while it is showing, a new update reply does not
     * open another one.
     */
    private Dialog dialog;

    /**
     * 请求更新信息接口
     */
    public void appUpdateCheck(String token) {
        Log.e(TAG, "appUpdateCheck: "
                + AnalyticsConfig.getChannel(context) + ","
                + AppUtil.getVersionName(context) + ","
                + PushConstant.thisPhone.getBrand() + "," + AppUtil.getDeviceAndroidVersion());
        OkHttpUtils
                .post()
                .url(AppConstant.APP_UPDATE_CHECK_URL)
                .addHeader("User-Agent", "android")
                .addParams("token", token)
                .addParams("channel", AnalyticsConfig.getChannel(context))
                .addParams("version", AppUtil.getVersionName(context))
                .addParams("phonetype", PushConstant.thisPhone.getBrand())
                .addParams("system", AppUtil.getDeviceAndroidVersion())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        Log.e(TAG, "获取版本号接口返回值:" + s);
                        JSONObject data = null;
                        try {
                            data = new JSONObject(s);
                            // getString and getInt throw JSONException when a key is missing, and
                            // the catch below then ends processing without showing anything.
                            Log.e(TAG, "获取到服务端更新版本号:" + data.getString("version"));
                            if (!data.has("version"))
                                return;
                            String pVersion = AppUtil.getVersionName(context);//本地版本号
                            int tipspace = data.getInt("tipspace");//间隔时间
                            String version = data.getString("version");//服务器上版本号
                            int isNeedUpdate = data.getInt("isNeedUpdate");//是否需要更新
                            // An isNeedUpdate of 1 gives a dialog whose cancel button declines the
                            // update, while any larger value makes that button exit the app; zero
                            // or less shows nothing. checkTime also updates the stored reminder
                            // state as a side effect.
                            if (isNeedUpdate > 0 && checkTime(tipspace)) {
                                String message = "检测到新版本" + version + "（当前版本：" + pVersion + ")";
                                int isBrowserUpdate = data.getInt("isBrowserUpdate");
                                String apkurl = data.getString("apkurl");
                                if (dialog == null || !dialog.isShowing()) {
                                    updateAction(token, "client_tip", version, "");
                                    showUpdataDialog(isBrowserUpdate, isNeedUpdate,
                                            message,
                                            apkurl,
                                            token,
                                            version);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void showUpdataDialog(final int isBrowserUpdate, final int isNeedUpdate, String message, final String apkurl, final String token, final String version) {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.activity_updater);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        ((TextView) dialog.findViewById(R.id.content)).setText(message);
        Button cancel = dialog.findViewById(R.id.cancel);
        // The listeners are set again on every call because the dialog is reused and the lambdas
        // capture this call's token and version.
        if (isNeedUpdate == 1) {
            cancel.setText("不更新");
            cancel.setOnClickListener(v -> {
                updateAction(token, "client_cancel", version, "");
                dialog.dismiss();
            });
        } else {
            cancel.setText("退出");
            cancel.setOnClickListener(v -> {
                // Refusing here calls onTerminate and then ends the process.
                app.onTerminate();
                System.exit(0);
            });
        }
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            dialog.dismiss();
            updateAction(token, "client_update", version, "");
            // An isBrowserUpdate of 2 goes straight to the browser; any other value downloads
            // inside the app, and the value then only decides the fallback if the download fails.
            if (isBrowserUpdate == 2) {
                updateAction(token, "client_browser", version, "");
                openBrowserUpdate(apkurl);
            } else {
                downLoadApk(apkurl, token, version, isBrowserUpdate);
            }
        });
        dialog.show();
    }

    private void downLoadApk(final String apkurl, final String token, final String version, int isBrowserUpdate) {
        final ProgressDialog pd;    //进度条对话框
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("下载中...");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        // The back key is swallowed with a toast so the download cannot be interrupted; returning
        // true marks the key as handled.
        pd.setOnKeyListener((dialogInterface, keyCode, event) -> {
            boolean flag = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                Toast.makeText(context, "正在下载请稍后", Toast.LENGTH_SHORT).show();
                flag = true;
            }
            return flag;
        });


        String externalStorageState = Environment.getExternalStorageState();
        String path = "";

        // Uses the external files directory when external storage is mounted, and internal files
        // otherwise.
        boolean equals = (Environment.MEDIA_MOUNTED).equals(externalStorageState);
        if (equals) {
            path = extFileDir;
        } else {
            path = intFileDir;
        }
        pd.show();
        File file = new File(path);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            Log.e(TAG, "downLoadApk: " + mkdirs);
        }
        // The file is named after the last URL path segment, so a URL ending in /dl/app-2.apk is
        // saved as app-2.apk.
        String fileName = apkurl.substring(apkurl.lastIndexOf("/") + 1);
        // These dispatcher limits apply to the shared OkHttpUtils client, so they affect every
        // later request made through it.
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().setMaxRequests(80);
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().setMaxRequestsPerHost(15);
        OkHttpUtils.get()
                .url(apkurl)
                .build()
                .connTimeOut(50000L)
                .readTimeOut(50000L)
                .writeTimeOut(50000L)
                .execute(new FileCallBack(path, fileName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "下载安装包失败" + e.toString());
                        pd.dismiss();
                        updateAction(token, "client_download_fail", version, e.toString());
                        // Fallback after a failed download: 4 opens the browser, while 3 and every
                        // other value go to the app market, which itself falls back to the browser
                        // when no market app is installed.
                        if (isBrowserUpdate == 3) {
                            updateAction(token, "client_market", version, "");
                            skipMarket(apkurl);
                        } else if (isBrowserUpdate == 4) {
                            updateAction(token, "client_browser", version, "");
                            openBrowserUpdate(apkurl);
                        } else {
                            updateAction(token, "client_market", version, "");
                            skipMarket(apkurl);
                        }

                    }

                    @Override
                    public void onResponse(File file, int i) {
                        pd.dismiss();
                        updateAction(token, "client_download_success", version, "");
                        installApk(file);

                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // progress is a fraction from 0 to 1 and the dialog's default maximum is
                        // 100, so a progress of 0.37 becomes 37.
                        pd.setProgress((int) (100 * progress));
                    }
                });
    }

    /**
     * Downloads synchronously with HttpURLConnection and drives the progress dialog in bytes: the
     * maximum is set to the Content-Length and the progress to the running total. It returns null
     * for any status other than 200 and must run off the main thread.
     */
    public static File getFile(String path, String savePath, ProgressDialog pd) throws Exception {
        URL url = new URL(path);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(2000);
        httpURLConnection.setRequestMethod("GET");
        if (httpURLConnection.getResponseCode() == 200) {
            pd.setMax(httpURLConnection.getContentLength());
            InputStream inputStream = httpURLConnection.getInputStream();
            File file = new File(savePath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            int len = 0;
            int total = 0;
            byte[] b = new byte[64];
            while ((len = inputStream.read(b)) != -1) {
                fileOutputStream.write(b, 0, len);
                total = total + len;
                pd.setProgress(total);
            }
            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
            httpURLConnection.disconnect();
            return file;
        }
        return null;
    }

    /**
     * Rebuilds the URI with the same scheme, path, query and fragment, but with the fixed host
     * given here.
     */
    private String replaceUrl(String urlString) {

        URI url = null;
        try {
            url = new URI(urlString);
            url = new URI(url.getScheme(), "app.vendor.example", url.getPath(), url.getQuery(), url.getFragment());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url.toString();
    }

    protected void installApk(File file) {
        Log.e(TAG, "安装文件大小:" + file.length());
        try {
            Log.e(TAG, "installApk   安装文件路径: " + file.getCanonicalPath());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = null;
            if (Build.VERSION.SDK_INT >= 24) {
                data = FileProvider.getUriForFile(context, "com.fentador.jianyu.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(file);
            }

            intent.setDataAndType(data, "application/vnd.android.package-archive");

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether to remind now. A stored update-tag of true forces one reminder and is then
     * cleared. Otherwise the first call stores the current time and returns true, and later calls
     * return true only after more than tipspace seconds have passed. For example, with tipspace
     * 3600 the gap must exceed 3,600,000 ms, and each reminder resets the stored time.
     */
    private boolean checkTime(int tipspace) {
        if (SPUtils.getInstance().getBoolean("update-tag")) {
            SPUtils.getInstance().put("update-tag", false);
            return true;
        } else {
            SPUtils.getInstance().put("update-tag", false);
            long now = System.currentTimeMillis();
            if (SPUtils.getInstance().getLong("timestamp", 0) == 0) {
                SPUtils.getInstance().put("timestamp", now);
                return true;
            }
            if (now - SPUtils.getInstance().getLong("timestamp", 0) > tipspace * 1000L) {
                SPUtils.getInstance().put("timestamp", now);
                return true;
            }
        }
        return false;
    }

    /**
     * 比较版本号的大小
     *
     * @param ver1 当前版本
     * @param ver2 服务器版本
     */
    private boolean compareVersion(String ver1, String ver2) {
        boolean saveLocal = false;
        if (ver1.contains(".") && ver2.contains(".")) {
            String[] vals1 = ver1.split("\\.");
            String[] vals2 = ver2.split("\\.");
            int l = vals1.length < vals2.length ? vals1.length : vals2.length;
            if (vals1.length != vals2.length && ver2.contains(ver1)) {
                saveLocal = true;
            } else {
                for (int i = 0; i < l; i++) {
                    if (Integer.parseInt(vals1[i]) > Integer.parseInt(vals2[i])) {
                        break;
                    } else {
                        if (Integer.parseInt(vals1[i]) < Integer.parseInt(vals2[i])) {
                            saveLocal = true;
                            break;
                        }
                    }

                }
            }
        }
        return saveLocal;
    }

    /**
     * 浏览器更新
     */
    private void openBrowserUpdate(String apkUrl) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(apkUrl);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * 跳转应用市场
     */
    private void skipMarket(String apkUrl) {
        // resolveActivity returns null when no installed app handles market: URIs, and the apkUrl
        // is then opened instead.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            openBrowserUpdate(apkUrl);
        }
    }

    /**
     * Reports one step of the update flow to the UpdateApp endpoint as an event name, together
     * with device details and any error text; the reply is only logged and nothing waits for it.
     */
    private void updateAction(String token, String event, String version, String error) {
        OkHttpUtils.post()
                .url(AppConstant.UpdateApp)
                .addHeader("User-Agent", "android")
                .addParams("token", token)
                .addParams("event", event)
                .addParams("channel", AnalyticsConfig.getChannel(context))
                .addParams("current_version", AppUtil.getVersionName(context))
                .addParams("new_version", version)
                .addParams("phonetype", PushConstant.thisPhone.getBrand())
                .addParams("system", AppUtil.getDeviceAndroidVersion())
                .addParams("error", error)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e(TAG, "onError: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.e(TAG, "onResponse: " + response);
                    }
                });
    }
}

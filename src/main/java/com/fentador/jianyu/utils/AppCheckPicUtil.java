/*
 * Keeps the splash-screen image current. It asks the server for a splash picture that matches the
 * screen density, sending the timestamp of the image already saved. Any new image is downloaded on
 * an IO thread into the app's external files directory, and only after that are the new timestamp
 * and file path recorded in SPUtils. Because those two keys are written only after a successful
 * write, a failed download leaves the old values in place and the next check asks again.
 */
package com.fentador.jianyu.utils;

import android.content.Context;
import android.util.Log;

import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.http.Api;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * @des：检测开屏图片更新
 */
public class AppCheckPicUtil {

    private static final String TAG = "AppCheckPicUtil";
    /**
     * Holds the application context rather than the activity, so this static reference does not
     * keep a finished activity alive; each getInstance call overwrites it.
     */
    private static Context context;
    private static AppCheckPicUtil instance;

    public static AppCheckPicUtil getInstance(MainActivity mcontext) {
        AppCheckPicUtil.context = mcontext.getApplicationContext();
        if (instance == null) {
            instance = new AppCheckPicUtil();
        }
        return instance;
    }

    /**
     * 请求开屏图片信息接口
     */
    public void appUpdateCheck() {
        // The saved splash_time goes with the request, and the response's modify_date becomes the
        // new stored value once a download succeeds.
        Api.getInstance().getApiService().getSplashPic(AppUtil.getDpi(context), SPUtils.getInstance().getLong("splash_time"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(splashEntity -> {
                    if (splashEntity.error_code == 0) {
                        // An empty url leads to no download, and the stored splash keys stay as
                        // they are.
                        if (!splashEntity.data.url.equals("")) {
                            downloadPic(splashEntity.data.url, splashEntity.data.modify_date);
                        }
                    } else {
                        Log.e(TAG, "启动页图片获取失败，" + splashEntity.error_msg);
                    }
                }, throwable -> {
                    Log.e(TAG, "uploadErrLog: " + throwable.getMessage());
                });
    }

    private void downloadPic(String url, long splash_time) {
        Api.getInstance().getApiService().downloadFile(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String filePath = writeFileSDcard(responseBody);
                        // An empty path signals a failed write, and in that case the previous
                        // splash keys are kept.
                        if (!filePath.equals("")) {
                            SPUtils.getInstance().put("splash_time", splash_time);
                            SPUtils.getInstance().put("splash_data", filePath);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "onComplete: splash图片下载完成");
                    }
                });
    }

    private String writeFileSDcard(ResponseBody response) {
        InputStream is = null;
        byte[] buf = new byte[400];
        int len = 0;
        FileOutputStream fos = null;
        // The millisecond timestamp gives each download its own file name; earlier files are not
        // removed here.
        String name = System.currentTimeMillis() + "_splash.jpg";
        String path = context.getExternalFilesDir("").getAbsolutePath() + File.separator + name;
        Log.e(TAG, "writeFileSDcard: " + path);
        try {
            is = response.byteStream();
            FileOutputStream ops = new FileOutputStream(path);
            fos = ops;
            // Copies the body in 400-byte chunks until read returns -1 at the end of the stream.
            while (true) {
                int read = is.read(buf);
                len = read;
                if (read == -1) {
                    break;
                }
                fos.write(buf, 0, len);
            }
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
        return "";
    }
}

/*
 * Downloads a URL into a local file and reports progress to a JsDownloadListener. download builds
 * a streaming request through the Api singleton's service and subscribes on the io scheduler. The
 * response body goes to writeFileSDcard, which copies it in 400-byte chunks and turns bytes read
 * into a percentage. Nothing switches threads back, so every listener callback runs on an io
 * thread, and a listener must post to the main thread itself before touching views.
 */
package com.fentador.jianyu.http;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";

    /**
     * volatile is needed for the double-checked locking below, so that no thread sees a half-built
     * instance.
     */
    private static volatile DownloadUtils instance;

    private DownloadUtils() {
    }

    /**
     * Takes the lock only while instance is still null and checks again inside it, so concurrent
     * first calls create a single object.
     */
    public static DownloadUtils getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new DownloadUtils();
                }
            }
        }
        return instance;
    }

    public void downloadFile(String url, final File file, final JsDownloadListener listener) {
        download(url, file, listener);
    }

    public void download(final String url, final File file, final JsDownloadListener listener) {

        // Full URL, not a path relative to the base URL.
        Observable<ResponseBody> fileObbservable = Api.getInstance().getApiService().downloadFile(url);    //调用downloadFile方法，创建一个Observable

        fileObbservable.subscribeOn(Schedulers.io())           //请求网络在调度者的io线程
                .unsubscribeOn(Schedulers.io())       //取消订阅在io线程
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Blocks the io thread until the whole body is written; failures inside
                        // are reported by writeFileSDcard itself and never reach onError.
                        writeFileSDcard(responseBody, file, listener);                  //写入SD卡
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or HTTP failures arrive here with the exception's text.
                        listener.onFail(e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void writeFileSDcard(ResponseBody body, File file, JsDownloadListener listener) {
        Log.e(TAG, "writeFileSDcard: " + body.contentLength());
        InputStream is = body.byteStream();
        long total = body.contentLength();

        OutputStream os = null;

        try {
            long sum = 0;
            // Truncates an existing file; if the file can't be opened, FileNotFoundException leads
            // to the "not found" failure message.
            os = new FileOutputStream(file);
            byte[] data = new byte[400];
            int len;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
                sum += len;
                // Long math keeps sum * 100 from overflowing, and total is -1 or 0 when the length
                // is unknown, so the guard avoids dividing by zero. Example: total 1000, reads of
                // 400, 400 and 200 give 40, 80 and 100.
                int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                listener.onProgress(progress);
                // With a known length, finish is signalled from inside the loop once the
                // percentage reaches 100.
                if (progress == 100) {
                    listener.onFinishDownload();
                }
            }
            // 服务端未给出长度时, 读完即下载完成
            if (total <= 0) {
                listener.onFinishDownload();
            }

        } catch (FileNotFoundException e) {
            listener.onFail("未找到文件！");
            e.printStackTrace();
        } catch (IOException e) {
            listener.onFail("IO错误！");
            e.printStackTrace();
        } finally {
            // Closes each stream in its own try, so a failing close on one still lets the other
            // close.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

/*
 * Serves WebView resources from a local cache keyed by URL, each URL mapping to a file named by
 * the MD5 of the URL plus its extension. A cached file is returned at once as a
 * WebResourceResponse. Otherwise null is returned so the WebView fetches the resource itself,
 * while a background download fills the cache for the next request of the same URL.
 */
package com.fentador.jianyu.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.fentador.components.utils.SecretUtil;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.http.DownloadUtils;
import com.fentador.jianyu.http.JsDownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 网页静态资源本地缓存: 有本地副本时用本地副本, 没有时下载留作下次使用
 */
public class WebResourceUtil {

    private static final String TAG = "WebResourceUtil";

    /**
     * @param url 资源地址
     * @return 本地副本, 没有时返回 null (由网页自己加载)
     */
    public static WebResourceResponse InterceptResource(Context context, String url) {
        // getExternalFilesDir returns null when external storage is unavailable, and internal app
        // storage is used then.
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // A URL ending in "/app.js" gives the extension "js", so the cached name is that URL's MD5
        // followed by ".js".
        String name = SecretUtil.getMD5(url) + "." + extension;
        File file = new File(String.format(AppConstant.FILE_EXISTS_PATH, folder.getAbsolutePath(), name));
        if (file.exists()) {
            try {
                // The MIME type is looked up from the same extension used in the file name, and
                // the charset is always given as utf-8.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return new WebResourceResponse(mimeType, "utf-8", new FileInputStream(file));
            } catch (FileNotFoundException e) {
                Log.e(TAG, "读取本地资源失败: " + e.getMessage());
                return null;
            }
        }
        // 先下载到临时文件, 完成后再改名, 避免使用不完整的文件
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        DownloadUtils.getInstance().downloadFile(url, tmpFile, new JsDownloadListener() {
            @Override
            public void onStartDownload() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinishDownload() {
                // If the rename fails, nothing is cached under the final name, so the next request
                // for this URL downloads it again into the same temporary file.
                if (!tmpFile.renameTo(file)) {
                    Log.e(TAG, "保存本地资源失败: " + url);
                }
            }

            @Override
            public void onFail(String errorInfo) {
                Log.e(TAG, "下载资源失败: " + url + ", " + errorInfo);
                tmpFile.delete();
            }
        });
        return null;
    }
}

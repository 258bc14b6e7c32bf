package com.fentador.jianyu.http;

/**
 * Callbacks for a download's progress percentage, completion and failure.
 */
public interface JsDownloadListener {
    void onStartDownload();

    void onProgress(int progress);

    void onFinishDownload();

    void onFail(String errorInfo);
}

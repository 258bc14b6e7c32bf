/*
 * Shows a loading dialog while a social-platform authorization is being deleted. Whichever
 * callback ends the operation (completion, error or cancel) closes the dialog created in onStart.
 * Only the context argument is kept.
 */
package com.fentador.jianyu.listener;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.fentador.jianyu.utils.LoadingUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class CustomRemoveLoginListerner implements UMAuthListener {

    private final String TAG = "CustomLoginListerner";
    private Context context;
    private Dialog dialog;

    public CustomRemoveLoginListerner(Context context, WebView webView) {
        this.context = context;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // The dialog is kept in a field so the ending callbacks close this same dialog.
        dialog = LoadingUtils.createLoadingDialog(context, "正在加载登录");
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        LoadingUtils.closeDialog(dialog);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        LoadingUtils.closeDialog(dialog);
        Log.e(TAG, "登录出错:" + throwable.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        LoadingUtils.closeDialog(dialog);
    }
}

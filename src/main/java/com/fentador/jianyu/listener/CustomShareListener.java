/*
 * Reacts to the outcome of a share. For platforms other than WeChat and WeChat Moments it closes
 * the loading dialog when the share ends, and on errors it turns known SDK messages into toasts.
 * This class closes the dialog field but never creates it.
 */
package com.fentador.jianyu.listener;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.fentador.jianyu.utils.LoadingUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class CustomShareListener implements UMShareListener {
    private Context context;
    private Dialog dialog;

    public CustomShareListener(Context context) {
        this.context = context;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (!share_media.equals(SHARE_MEDIA.WEIXIN)) {
            if (!share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            }
        }
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Because the checks are nested, the dialog is closed only when the platform is neither
        // WEIXIN nor WEIXIN_CIRCLE.
        if (!share_media.equals(SHARE_MEDIA.WEIXIN)) {
            if (!share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                LoadingUtils.closeDialog(dialog);
            }
        }

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        if (!share_media.equals(SHARE_MEDIA.WEIXIN)) {
            if (!share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                LoadingUtils.closeDialog(dialog);
            }
        }

        // The null check guards the getMessage calls. The two message checks are independent, and
        // each matched text shows its own toast.
        if (throwable != null) {
            Log.d("throw" + throwable, "throw:" + throwable.getMessage());
            if (throwable.getMessage().contains("没有安装应用")) {
                Toast.makeText(context, "没有安装此应用", Toast.LENGTH_LONG).show();
            }
            if (throwable.getMessage().contains("QQ图片存储失败")) {
                Toast.makeText(context, "您未开启相关权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        if (!share_media.equals(SHARE_MEDIA.WEIXIN)) {
            if (!share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                LoadingUtils.closeDialog(dialog);
            }
        }

    }
}

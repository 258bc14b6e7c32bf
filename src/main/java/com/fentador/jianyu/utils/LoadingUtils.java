/*
 * Builds and immediately shows a loading dialog whose inflated layout carries a message text, and
 * dismisses such a dialog later. Callers keep the returned Dialog and pass it to closeDialog when
 * loading ends.
 */
package com.fentador.jianyu.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentador.jianyu.R;

/**
*@Describe   自定义的loading动画dialog
*/
public class LoadingUtils {

    /**
     * Returns the dialog already showing. The back key cancels it but outside touches do not, so
     * it may be gone before closeDialog runs.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.simple_loading_view, null);// 得到加载view
        RelativeLayout layout = v.findViewById(R.id.dialog_loading_view);// 加载布局

        TextView tipTextView = v.findViewById(R.id.simple_loading_view_text);// 提示文字
        tipTextView.setText(msg);// 设置加载信息


        Dialog loadingDialog = new Dialog(context, R.style.simple_progress_dialog_three_style);// 创建自定义样式dialog

        loadingDialog.setCancelable(true);// 可以用"返回键"取消
        loadingDialog.setCanceledOnTouchOutside(false);//触摸屏幕不取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        return loadingDialog;

    }

    /**
     * Does nothing when the dialog is null or already hidden.
     */
    public static void closeDialog(Dialog loadingDialog){
        if (loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

}

/*
 * Shows a permission-settings dialog whose close icon and settings button forward to caller
 * listeners with the dialog and BUTTON_NEUTRAL or BUTTON_POSITIVE. Neither button dismisses the
 * dialog itself, so the listeners decide that.
 */
package com.fentador.jianyu.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.fentador.jianyu.R;

public class PermissionSetupDialog {
    /**
     * 显示 Dialog
     *
     * @param activity 宿主
     */
    public synchronized static AlertDialog showDialog(Activity activity,boolean isCancelTouchOutside, DialogInterface.OnClickListener onCloseListener,
                                                      DialogInterface.OnClickListener onPermissionSettingListener) {
        AlertDialog detail = new AlertDialog.Builder(activity,R.style.MyDialogTheme).create();
        detail.setCanceledOnTouchOutside(isCancelTouchOutside);
        // setCancelable(false) comes last, so the back key does not cancel the dialog.
        detail.setCancelable(false);
        View inflateView = View.inflate(activity, R.layout.dialog_layout_permission, null);
        //关闭按钮点击监听
        ImageView ivClose = (ImageView) inflateView.findViewById(R.id.img_close);
        //设置权限按钮点击监听
        Button bt = inflateView.findViewById(R.id.btn_ok);
        ivClose.setOnClickListener(view -> onCloseListener.onClick(detail, DialogInterface.BUTTON_NEUTRAL));
        bt.setOnClickListener(view -> onPermissionSettingListener.onClick(detail, DialogInterface.BUTTON_POSITIVE));
        // Window width is set once the dialog is showing, at 80% of the screen width; for example,
        // a 1080-pixel-wide screen gives an 864-pixel dialog.
        detail.show();
        Window window=detail.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width=(int)(dm.widthPixels*0.8);//设置dialog的width
        window.setAttributes(lp);
        detail.getWindow().setWindowAnimations(R.style.dialog_animation);
        // Content is set after show(), replacing the empty AlertDialog body with the inflated
        // layout.
        detail.setContentView(inflateView);
        return detail;
    }
}

/*
 * Builds and shows a modal agreement dialog from a custom layout: a title, a message whose links
 * can be tapped, and cancel and OK buttons that pass their clicks to the listeners the caller
 * supplies. The dialog is returned so the caller can dismiss it, since neither button closes it by
 * itself.
 */
package com.fentador.jianyu.utils;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentador.jianyu.R;

/**
 * @des: 自定义协议提示dialog
 */
public class AgreementDialog {
    public static synchronized AlertDialog showDialog(Context context, String title, SpannableString message,
                                                      boolean isCanceledOnTouchOutside,
                                                      DialogInterface.OnClickListener onCancleListener,
                                                      DialogInterface.OnClickListener onOkListener) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme).create();
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        // The back key cannot dismiss the dialog, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_layout_agreement, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        Button btn_cancle = view.findViewById(R.id.btn_cancle);
        Button btn_ok = view.findViewById(R.id.btn_ok);

        tv_title.setText(title);
        tv_content.setText(message);
        // Without LinkMovementMethod, clickable spans in the message would still be drawn but
        // would not respond to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        btn_cancle.setOnClickListener(v -> onCancleListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        btn_ok.setOnClickListener(v -> onOkListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        // show() comes first because AlertDialog installs its own layout on first show; calling
        // setContentView afterwards replaces that layout with the inflated view, and calling it
        // earlier would be overwritten.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(WRAP_CONTENT, WRAP_CONTENT);
        dialogWindow.setWindowAnimations(R.style.dialog_animation);
        dialog.setContentView(view);
        return dialog;
    }
}

/*
 * Shows a title-less, full-width banner at the top of the screen explaining why a permission group
 * is needed. It closes itself once the system permission prompt has come and gone. showDialog
 * builds the dialog on the UI thread and takes the title and text from getTips. TipsDialog watches
 * its own window focus: losing focus marks that another window covered it, and the next regain of
 * focus dismisses it.
 */
package com.fentador.jianyu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentador.jianyu.R;

/**
 * 申请权限时, 在页面顶部说明该权限的用途; 系统权限弹窗关闭(页面重新获得焦点)后自动消失
 */
public class TopTipsDialog {

    public static TopTipsDialog newInstance() {
        return new TopTipsDialog();
    }

    /**
     * @param activity  宿主页面
     * @param groupCode 权限组编码: camera, storage, album, phone, location, notification
     */
    public void showDialog(Activity activity, String groupCode) {
        // js接口在非主线程调用
        activity.runOnUiThread(() -> {
            // When the activity has no window focus at this moment, the dialog starts marked as
            // having lost focus, so its first focus gain closes it. Otherwise it waits for a loss
            // and then a gain.
            Dialog dialog = new TipsDialog(activity, !activity.hasWindowFocus());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_top_tips);
            dialog.setCanceledOnTouchOutside(true);
            String[] tips = getTips(groupCode);
            ((TextView) dialog.findViewById(R.id.tv_top_tips_title)).setText(tips[0]);
            ((TextView) dialog.findViewById(R.id.tv_top_tips_content)).setText(tips[1]);
            Window window = dialog.getWindow();
            // A transparent background, no dimming, top gravity and match-parent width make the
            // dialog sit as a bar over the top of the page rather than as a centred box.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        });
    }

    /**
     * @return {标题, 说明}
     */
    private static String[] getTips(String groupCode) {
        // A null code is mapped to "" so the string switch, which throws on null, falls through to
        // the default text. "storage" and "album" share one text, and any unknown code also gets
        // the default.
        switch (groupCode == null ? "" : groupCode) {
            case "camera":
                return new String[]{"相机权限使用说明", "用于拍摄照片并上传, 如头像、资质材料等"};
            case "storage":
            case "album":
                return new String[]{"存储权限使用说明", "用于从相册选择图片上传, 以及保存图片到相册"};
            case "phone":
                return new String[]{"电话权限使用说明", "用于识别设备, 保障账号安全和消息推送"};
            case "location":
                return new String[]{"位置权限使用说明", "用于获取所在地区, 为您推荐当地的招标信息"};
            case "notification":
                return new String[]{"通知权限使用说明", "用于及时接收订阅的招标信息和消息提醒"};
            default:
                return new String[]{"权限使用说明", "为了正常使用该功能, 需要获取相应的权限"};
        }
    }

    /**
     * 失去焦点(系统权限弹窗显示)之后再获得焦点时关闭
     */
    private static class TipsDialog extends Dialog {

        private boolean lostFocus;

        TipsDialog(Activity activity, boolean lostFocus) {
            super(activity);
            this.lostFocus = lostFocus;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            if (!hasFocus) {
                lostFocus = true;
            } else if (lostFocus) {
                dismiss();
            }
        }
    }
}

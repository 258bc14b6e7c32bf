/*
 * Resizes an activity's content view to the visible window height while the soft keyboard is
 * shown, and restores it when the keyboard is hidden. It does this by listening to global layout
 * changes of the first child of android.R.id.content. assistActivity must run after setContentView
 * so that this child exists.
 */
package com.fentador.jianyu.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 输入法弹出时, 页面内容高度调整为可见区域高度, 使输入框不被遮挡
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams layoutParams;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        layoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when it hides more than a quarter of the root height.
            // With a root of 2000 and 1200 visible, 800 is greater than 500, so the height becomes
            // 1200; with 1900 visible the difference is 100, so MATCH_PARENT is used.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 输入法弹出
                layoutParams.height = usableHeightNow;
            } else {
                // 输入法隐藏
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}

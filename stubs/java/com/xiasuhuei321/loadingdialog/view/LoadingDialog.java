/* Stand-in for the LoadingDialog library's LoadingDialog: SplashActivity only makes one, so it just keeps its context. */
package com.xiasuhuei321.loadingdialog.view;

import android.content.Context;

public class LoadingDialog {

    private final Context context;

    public LoadingDialog(Context context) {
        this.context = context;
    }
}

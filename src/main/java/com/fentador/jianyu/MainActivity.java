/*
 * Main screen: a tab bar of five buttons over five TabFragment pages stacked in one container,
 * switched by showing one page and hiding the rest. onCreate registers the activity with
 * JyApplication and publishes its MainHandler there so that push and utility code can post to it.
 * It then registers a pay-result receiver, forwards any notification extras, triggers an update
 * check and uploads stored error logs. Granted permission results for codes 901 to 906 run the
 * matching PermissionMethodUtils action with parameters left in JyApplication. The back key walks
 * the current tab's WebView history first.
 */
package com.fentador.jianyu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.MainHandlerMessage;
import com.fentador.jianyu.fragments.TabFragment;
import com.fentador.jianyu.handler.MainHandler;
import com.fentador.jianyu.handler.PayReceiver;
import com.fentador.jianyu.http.Api;
import com.fentador.jianyu.listener.AuthLoginListener;
import com.fentador.jianyu.utils.AppCheckPicUtil;
import com.fentador.jianyu.utils.PermissionMethodUtils;
import com.fentador.jianyu.utils.SPUtils;
import com.fentador.jianyu.wxapi.WXPayEntryActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Index i of TAB_IDS, DOT_IDS and fragmentList refers to the same tab.
     */
    private static final int[] TAB_IDS = {R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
    private static final int[] DOT_IDS = {R.id.tab_dot_0, R.id.tab_dot_1, R.id.tab_dot_2, R.id.tab_dot_3, R.id.tab_dot_4};

    private JyApplication app;
    private MainHandler mainHandler;
    private final List<TabFragment> fragmentList = new ArrayList<>();
    //true：该tab页面需要(重新)加载
    private final Map<Integer, Boolean> tabPageLoadedMap = new HashMap<>();
    /**
     * Index of the visible tab; getWebView and onActivityResult route to this tab.
     */
    private int currentItem = 0;
    private View tabBar;
    private Dialog loadingDialog;
    private AuthLoginListener mLinstener;
    private PhoneNumberAuthHelper phoneNumberAuthHelper;
    private PayReceiver payReceiver;

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (JyApplication) getApplication();
        app.addActivity(this);
        mainHandler = new MainHandler(this);
        app.setMainHandler(mainHandler);

        tabBar = findViewById(R.id.tab_bar);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Every tab starts marked for loading, so the first showTab(i, true) on it loads its
            // navigation page.
            tabPageLoadedMap.put(i, true);
            TabFragment fragment = new TabFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            transaction.add(R.id.fragment_container, fragment);
            // All fragments are added in one transaction, and only the AppConstant.PAGE_SEARCH
            // page stays visible.
            if (i != AppConstant.PAGE_SEARCH) {
                transaction.hide(fragment);
            }
            // Copy of i for the lambda, which needs an effectively final value.
            final int position = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> showTab(position, true));
        }
        transaction.commit();
        // Marks the first tab button as selected; showTab later keeps the selection in step with
        // the visible page.
        findViewById(TAB_IDS[0]).setSelected(true);

        payReceiver = new PayReceiver(this);
        IntentFilter filter = new IntentFilter(WXPayEntryActivity.ACTION_PAY_RESULT);
        // From API level TIRAMISU the not-exported flag is passed, so broadcasts from other apps
        // are not delivered; older levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }

        // Handles notification extras on the launching intent; intents delivered to an existing
        // instance go through onNewIntent.
        sendNotifyExtras(getIntent());
        mainHandler.sendEmptyMessage(MainHandlerMessage.APP_UPDATE_EVENT);
        AppCheckPicUtil.getInstance(this).appUpdateCheck();
        uploadErrLog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new extras.
        setIntent(intent);
        sendNotifyExtras(intent);
    }

    /**
     * 通过通知栏打开：把通知的参数交给MainHandler处理
     */
    private void sendNotifyExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        // Only intents that carry flushUrl are forwarded; a missing type, title or menuname
        // becomes an empty string.
        if (extras == null || !extras.containsKey("flushUrl")) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MainHandlerMessage.APP_STATE_GONE_TO_RESTORE_EVENT;
        Bundle data = new Bundle();
        data.putString("flushUrl", extras.getString("flushUrl", ""));
        data.putString("type", extras.getString("type", ""));
        data.putString("title", extras.getString("title", ""));
        data.putString("menuname", extras.getString("menuname", ""));
        msg.setData(data);
        mainHandler.sendMessage(msg);
    }

    /**
     * 上传本地保存的错误日志，成功后清除
     */
    @SuppressLint("CheckResult")
    private void uploadErrLog() {
        String errLog = SPUtils.getInstance().getString(AppConstant.ERR_LOG);
        // Nothing stored means nothing to upload.
        if ("".equals(errLog)) {
            return;
        }
        // The request runs on an IO thread and its result is handled on the main thread. Only a
        // response with error 0 clears the stored log and the in-memory error list, so a failed
        // upload is tried again on the next onCreate.
        Api.getInstance().getApiService().uploadErr(errLog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (entity.error == 0) {
                        SPUtils.getInstance().remove(AppConstant.ERR_LOG);
                        app.getErrList().clear();
                    }
                }, throwable -> Log.e(TAG, "uploadErrLog: " + throwable.getMessage()));
    }

    /**
     * 切换tab，load为true且该tab页面需要加载时加载导航页
     */
    public void showTab(int position, boolean load) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Shows the chosen page, hides all the others and syncs each tab button's selected state,
        // all in one commit.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == position) {
                transaction.show(fragmentList.get(i));
            } else {
                transaction.hide(fragmentList.get(i));
            }
            findViewById(TAB_IDS[i]).setSelected(i == position);
        }
        transaction.commit();
        currentItem = position;
        // Loads only when asked to and when the tab is marked true in tabPageLoadedMap; for
        // example, showTab(2, false) just switches pages.
        if (load && Boolean.TRUE.equals(tabPageLoadedMap.get(position))) {
            fragmentList.get(position).loadNavPageByPosition(position);
        }
    }

    public void setTabVisible(boolean visible) {
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean tabVisible() {
        return tabBar.getVisibility() == View.VISIBLE;
    }

    /**
     * 小红点 flag:1 显示，0 隐藏
     */
    public void setRedSpot(int position, int flag) {
        // Positions past the last dot are ignored, and any flag other than 1 hides the dot.
        if (position < DOT_IDS.length) {
            findViewById(DOT_IDS[position]).setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission abandons the pending action.
        if (!grant(permissions, grantResults)) {
            return;
        }
        // Reads the slots filled before the request. Code 901 passes all four, codes 903, 905 and
        // 906 pass only the first, and unknown codes do nothing.
        String[] param = app.getJsMethodParam();
        switch (requestCode) {
            case 901:
                PermissionMethodUtils.doShare(this, param[0], param[1], param[2], param[3]);
                break;
            case 902:
                PermissionMethodUtils.doSkipCamera(this, app);
                break;
            case 903:
                PermissionMethodUtils.doSkipCameraWithParam(this, app, param[0]);
                break;
            case 904:
                PermissionMethodUtils.doSkipAlbum(this);
                break;
            case 905:
                PermissionMethodUtils.doSkipAlbumWithParam(this, app, param[0]);
                break;
            case 906:
                PermissionMethodUtils.doSavePic(this, param[0]);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照/相册(PermissionMethodUtils)的结果交给当前tab页
        if (requestCode >= 11 && requestCode <= 14) {
            // Forwarded to whichever tab is current when the result arrives.
            fragmentList.get(currentItem).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the current tab's WebView has history, Back navigates it and consumes the key;
        // otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && getWebView().canGoBack()) {
            getWebView().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payReceiver);
        // Clears the shared handler only if it is still this activity's, so a newer MainActivity's
        // handler is left in place.
        if (app.getMainHandler() == mainHandler) {
            app.setMainHandler(null);
        }
        super.onDestroy();
    }

    /**
     * Works for any permission name, not only storage permissions.
     */
    public boolean hasExternalStoragePermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public AuthLoginListener getmLinstener() {
        // Created once with the WebView of the tab that is current at the first call, then reused
        // afterwards.
        if (mLinstener == null) {
            mLinstener = new AuthLoginListener(this, getWebView());
        }
        return mLinstener;
    }

    public PhoneNumberAuthHelper getPhoneNumberAuthHelper() {
        // Built lazily with the shared login listener, so the first call also creates that
        // listener.
        if (phoneNumberAuthHelper == null) {
            phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, getmLinstener());
        }
        return phoneNumberAuthHelper;
    }

    public MainHandler getMainHandler() {
        return mainHandler;
    }

    public List<TabFragment> getFragmentList() {
        return fragmentList;
    }

    public Map<Integer, Boolean> getTabPageLoadedMap() {
        return tabPageLoadedMap;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public WebView getWebView() {
        // Depends on currentItem, so the returned WebView changes whenever showTab switches tabs.
        return fragmentList.get(currentItem).getWebView();
    }

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }
}

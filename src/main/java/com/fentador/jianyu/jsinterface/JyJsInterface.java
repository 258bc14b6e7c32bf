/*
 * Exposes native Android features to JavaScript running in the app's WebView: each
 * @JavascriptInterface method can be called from page script and either returns a value at once
 * (token, version, push ids, location, channel, a signed string) or hands work to the hosting
 * MainActivity, its main handler, SDK helpers or utility classes. The constructor casts and caches
 * the activity and application, so the bridge works only inside MainActivity. Permission-gated
 * actions (share, camera, album, save picture) first put their arguments in the application's
 * shared parameter array, then either run at once or request permissions with a per-action request
 * code, returning without doing the action. Methods that navigate the page post to the WebView
 * because bridge calls arrive on a background thread, not the UI thread.
 */
package com.fentador.jianyu.jsinterface;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fentador.components.utils.SecretUtil;
import com.fentador.components.utils.StringUtil;
import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.R;
import com.fentador.jianyu.activity.ExternalWebPage;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.MainHandlerMessage;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.listener.CustomLoginListerner;
import com.fentador.jianyu.listener.CustomRemoveLoginListerner;
import com.fentador.jianyu.push.NotifyUtil;
import com.fentador.jianyu.utils.AliPayUtil;
import com.fentador.jianyu.utils.AppUtil;
import com.fentador.jianyu.utils.PermissionMethodUtils;
import com.fentador.jianyu.utils.SPUtils;
import com.fentador.jianyu.utils.TopTipsDialog;
import com.fentador.jianyu.utils.WxPayUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance is bound to one WebView; its public annotated methods form the whole surface page
 * script can reach, so renaming or changing a method's parameter count changes the JavaScript API.
 */
public class JyJsInterface {
    int position = 0;
    /**
     * The same object as mainActivity; kept as a Context for calls that need only a Context
     * (preferences, notifications, intents).
     */
    Context mContext;
    WebView webView;
    /**
     * Cached cast of the constructor's context, used for SDK calls that need an Activity and for
     * the activity's helpers and handler.
     */
    MainActivity mainActivity;
    /**
     * Application object holding shared state read here: the JS parameter array and the last known
     * location.
     */
    JyApplication app;
    private static final String TAG = "JyJsInterface";

    /**
     * Precondition: context must be a MainActivity whose application is a JyApplication, otherwise
     * the casts below throw ClassCastException during construction.
     */
    public JyJsInterface(Context context, WebView webView, int position) {
        this.mContext = context;
        this.position = position;
        this.webView = webView;
        mainActivity = (MainActivity) context;
        app = (JyApplication) mainActivity.getApplication();
    }

    /**
     * 调起安卓端分享插件【参数要大写】
     * @param type 分享平台 如WEIXIN微信好友 WEIXIN_CIRCLE微信朋友圈 QZONE-QQ空间 QQ-qq好友
     * @param title 分享标题
     * @param content 分享内容
     * @param text 分享链接
     */
    @JavascriptInterface
    public void share(final String type, final String title, final String content, final String text, String imgUrl) {
        Log.e(TAG, "share: type-" + type + ", title-" + title + ", content-" + content + ", link-" + text);
        // Slots 0–3 of the application-wide array are overwritten by every share call and slot 0
        // by the camera, album and picture methods, so the array only ever holds the latest call's
        // arguments.
        app.getJsMethodParam()[0] = type;
        app.getJsMethodParam()[1] = title;
        app.getJsMethodParam()[2] = content;
        app.getJsMethodParam()[3] = text;
        // Three paths: API 33 and above shares at once with no request; API 23–32 only requests
        // storage, Wi‑Fi state and phone state permissions with code 901 and returns; below API 23
        // permissions are granted at install, so it shares at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionMethodUtils.doShare(mainActivity, type, title, content, text);
            } else {
                String[] mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // requestPermissions returns immediately; the result arrives later in the
                // activity's permission callback under code 901, and doShare is not called from
                // this method on this path.
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 901);
            }
        } else {
            PermissionMethodUtils.doShare(mainActivity, type, title, content, text);
        }
    }

    /**
     * 调起安卓端分享插件【参数要大写】
     * @param source 分享来源
     * @param content 分享内容
     * @param imageUrl 分享图片url
     * @param text 分享链接
     */
    @JavascriptInterface
    public void share(String source, String content, String imageUrl, String text) {
        Log.e(TAG, "share: " +source + "," + content + "," + imageUrl + "," + text);
        // Same slots as the five-argument overload but a different order of meaning: here slot 1
        // is content and slot 2 the image url, not title and content.
        app.getJsMethodParam()[0] = source;
        app.getJsMethodParam()[1] = content;
        app.getJsMethodParam()[2] = imageUrl;
        app.getJsMethodParam()[3] = text;
        Log.e(TAG, "share: "+ Build.VERSION.SDK_INT);
        // Same three-way split as the other overload, including the shared request code 901, so
        // the permission result cannot tell which overload asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionMethodUtils.doShare(mainActivity, source, content, imageUrl, text);
            } else {
                String[] mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 901);
            }
        } else {
            PermissionMethodUtils.doShare(mainActivity, source, content, imageUrl, text);
        }
    }

    /**
     * 调用底层微信登陆接口【参数要大写】
     */
    @JavascriptInterface
    public void loginByWeixin() {
        Log.e(TAG, "loginByWeixin: ---------------");
        // A fresh listener per call is given the context and WebView; UMShareAPI delivers the
        // platform profile or error to it asynchronously, so this method returns nothing to the
        // page.
        CustomLoginListerner listerner = new CustomLoginListerner(mContext, webView);
        UMShareAPI.get(mContext).getPlatformInfo(mainActivity, SHARE_MEDIA.WEIXIN, listerner);
    }


    /**
     * 检查登录环境
     */
    @JavascriptInterface
    public void checkLoginEnvAvailable() {
        // The check's outcome is not returned to JavaScript; it reaches the page only through the
        // auth helper's callbacks.
        mainActivity.getPhoneNumberAuthHelper().checkEnvAvailable(1);
    }

    /**
     * 拉起授权页不校验认证之类的
     *
     */
    @JavascriptInterface
    public void getLogin() {
        Log.e(TAG, "getLogin: 手机号一键登录");
        // The UI config is replaced on each call, so getLogin and getPhoneBind each install their
        // own layout before requesting a token; calling getLoginToken without one of them leaves
        // whichever config was set last.
        mainActivity.getPhoneNumberAuthHelper()
                .setAuthUIConfig(new AuthUIConfig.Builder()
                        .setStatusBarColor(Color.TRANSPARENT)
                        .setLightColor(true)
                        .setNavColor(mainActivity.getResources().getColor(R.color.white))
                        .setNavTextColor(Color.BLACK)
                        .setNavText("")
                        .setLogBtnText("一键登录/注册")
                        .setSwitchAccText("其他手机号登录/注册")
                        .setSwitchAccTextColor(mainActivity.getResources().getColor(R.color.tab_selected_color))
                        .setNavReturnImgPath("auth_back")
                        .setNavReturnImgWidth(22)
                        .setNavReturnImgHeight(22)
                        .setNavReturnScaleType(ImageView.ScaleType.FIT_CENTER)
                        .setLogoImgPath("register_logo")
                        .setLogoOffsetY(10)
                        .setSloganOffsetY(240)
                        .setNumberSizeDp(28)
                        .setSloganTextSizeDp(14)
                        .setLogoScaleType(ImageView.ScaleType.FIT_XY)
                        .setLogoWidth(400)
                        .setLogoHeight(180)
                        .setLogBtnOffsetY(310)
                        .setSwitchOffsetY(380)
                        .setLogBtnBackgroundPath("login_btn_bg")
                        .setVendorPrivacyPrefix("《")
                        .setVendorPrivacySuffix("》")
                        .setAppPrivacyOne("《使用协议》", "https://portal.example/jyapp/free/staticPage/permission_rules.html")
                        .setAppPrivacyTwo("《隐私协议》", "https://portal.example/jyapp/free/staticPage/privacy_rules.html")
                        .setAppPrivacyColor(Color.BLACK, mainActivity.getResources().getColor(R.color.tab_selected_color))
                        .setProtocolGravity(Gravity.START)
                        .setUncheckedImgPath("check_default")
                        .setCheckedImgPath("check_checked")
                        .create()
        );
        // Both one-tap flows share one listener from the activity; type 1 marks a login and
        // getPhoneBind sets 2, so the type set by the latest call is the one in effect when the
        // token result arrives.
        mainActivity.getmLinstener().setType(1);
        // Asynchronous: the authorization page is shown and the token or failure is delivered to
        // the activity's listener, not returned here.
        mainActivity.getPhoneNumberAuthHelper().getLoginToken(mContext, 9000);
    }

    /**
     * 拉起授权页不校验认证之类的
     *
     */
    @JavascriptInterface
    public void getPhoneBind() {
        Log.e(TAG, "getPhoneBind: 手机号一键绑定");
        // Binding layout: hides the logo and sets no app privacy links, unlike the login layout,
        // which adds two agreement links and positions every element.
        mainActivity.getPhoneNumberAuthHelper()
                .setAuthUIConfig(new AuthUIConfig.Builder()
                        .setStatusBarColor(Color.TRANSPARENT)
                        .setLightColor(true)
                        .setNavColor(mainActivity.getResources().getColor(R.color.white))
                        .setNavTextColor(Color.BLACK)
                        .setNavText("绑定手机号")
                        .setLogBtnText("一键绑定手机号")
                        .setSwitchAccText("绑定其他手机号")
                        .setSwitchAccTextColor(mainActivity.getResources().getColor(R.color.tab_selected_color))
                        .setNavReturnImgPath("auth_back")
                        .setNavReturnImgWidth(22)
                        .setNavReturnImgHeight(22)
                        .setNavReturnScaleType(ImageView.ScaleType.FIT_CENTER)
                        .setLogoHidden(true)
                        .setLogBtnBackgroundPath("login_btn_bg")
                        .setVendorPrivacyPrefix("《")
                        .setVendorPrivacySuffix("》")
                        .setAppPrivacyColor(Color.BLACK, mainActivity.getResources().getColor(R.color.tab_selected_color))
                        .setUncheckedImgPath("check_default")
                        .setCheckedImgPath("check_checked")
                        .create()
        );
        mainActivity.getmLinstener().setType(2);
        mainActivity.getPhoneNumberAuthHelper().getLoginToken(mContext, 9000);
    }

    /**
     * 保存token
     * @param token
     */
    @JavascriptInterface
    public void saveUserToken(String token) {
        // Stored under the key "token", the same key read by getUserToken, removed by
        // removeUserToken and appended as the sign parameter in backUrl.
        SPUtils.getInstance().put("token", token);
    }

    /**
     * 获取token
     * @return
     */
    @JavascriptInterface
    public String getUserToken() {
        // Returns whatever SPUtils yields for the key; after removeUserToken the key is absent, so
        // the page sees SPUtils's missing-key value.
        return SPUtils.getInstance().getString("token");
    }

    /**
     * 删除token，退出登录就调用这个方法
     * 同时取消微信授权
     */
    @JavascriptInterface
    public void removeUserToken() {
        // The WeChat deauthorization is asynchronous and reports to this listener, while the token
        // removal and history message below run at once without waiting for it.
        CustomRemoveLoginListerner listerner = new CustomRemoveLoginListerner(mContext, webView);
        UMShareAPI.get(mContext).deleteOauth(mainActivity, SHARE_MEDIA.WEIXIN, listerner);
        SPUtils.getInstance().remove("token");
        // Sends the same message constant that prohibitBack sends; the activity's handler decides
        // what it does with it.
        AppUtil.sendMessageToMainHandler(mContext, null, MainHandlerMessage.CLEAR_WEBVIEW_HISTORY);
    }

    /**
     * 注销账户
     */
    @JavascriptInterface
    public void logoff() {
        // Removes only the "policyFlag" preference; the token and authorization are left for
        // removeUserToken.
        SPUtils.getInstance().remove("policyFlag");
    }


    /**
     * 获取手机是否允许推送消息
     */
    @JavascriptInterface
    public int checkNoticePermission() {
        // Double negation: simpleFlag is true when notifications are disabled, so the method
        // returns 1 when enabled and 0 when disabled.
        boolean simpleFlag = !NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        Log.e(TAG, "checkNoticePermission: " + !simpleFlag);
        return !simpleFlag ? 1 : 0;
    }

    /**
     * 判断用户是否允许定位
     */
    @JavascriptInterface
    public int checkLocationPermission() {
        boolean hasLocationPermisson = false;
        // Asks the activity about fine location via hasExternalStoragePermission, despite that
        // helper's name; the boolean is mapped to 1 for granted and 0 otherwise.
        hasLocationPermisson = mainActivity.hasExternalStoragePermission(Manifest.permission.ACCESS_FINE_LOCATION);
        Log.e(TAG, "checkLocationPermisson: " + hasLocationPermisson);
        return hasLocationPermisson ? 1 : 0;
    }

    /**
     * 调用客户端更新最新版本
     */
    @JavascriptInterface
    public void doUpdateApp() {
         ((MainActivity)mContext).getMainHandler().sendEmptyMessage(MainHandlerMessage.APP_UPDATE_EVENT);
        // Written after the update event is queued, but the handler runs the event later on the
        // main thread.
        SPUtils.getInstance().put("update-tag", true);
    }


    /**
     * 获取推送token
     * @return
     */
    @JavascriptInterface
    public String getPushRid() {
        // Lazy load: the static value is filled from the "grpc_push" preference only while empty;
        // once set, later calls return the static value without re-reading the preference.
        if (StringUtil.isEmpty(PushConstant.PUSH_GRPC)) {
            PushConstant.PUSH_GRPC = SPUtils.getInstance().getString("grpc_push");
        }
        return PushConstant.PUSH_GRPC;
    }

    /**
     * 获取第三方推送token
     * @return
     */
    @JavascriptInterface
    public String getOtherPushRid() {
        // Returned as held in the static field; nothing here loads it, so it stays at its initial
        // value until other code sets it.
        return PushConstant.OTHER_PUSH_TOKEN;
    }

    /**
     * 获取手机厂商
     * @return
     */
    @JavascriptInterface
    public String getPhoneBrand() {
        // Throws NullPointerException if PushConstant.thisPhone has not been assigned before the
        // page calls this.
        return PushConstant.thisPhone.getBrand();
    }

    /**
     * 执行js方法，打开外部链接
     * @param url
     * @param title
     */
    @JavascriptInterface
    public void openExternalLink(String url, String title) {
        // Only the exact empty string is rejected; any other value, including null, starts
        // ExternalWebPage with the url and title as extras.
        if (!"".equals(url)) {
            Intent intent = new Intent(mainActivity, ExternalWebPage.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            mContext.startActivity(intent);
        }
    }

    /**
     * 刷新固定tab页
     * @param tab
     * @param type
     */
    @JavascriptInterface
    public void refreshAppointTab(String tab, int type) {
        // Only logs the tab and type; nothing is refreshed here.
        Log.e(TAG, "refreshAppointTab: " + tab + type);
    }

    /**
     * 获取安卓app 版本号
     * @return
     */
    @JavascriptInterface
    public String getVersion() {
        return AppUtil.getVersionName(mContext);
    }

    /**
     * 禁止安卓默认物理返回键
     */
    @JavascriptInterface
    public void prohibitBack() {
        // Shares the message constant used by removeUserToken; the handler on the main thread
        // carries out the work.
        AppUtil.sendMessageToMainHandler(mContext, null, MainHandlerMessage.CLEAR_WEBVIEW_HISTORY);
    }

    /**
     * 提示用户信息
     * @param msg
     */
    @JavascriptInterface
    public void alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        // Not cancelable by back or outside touch, so the confirm button, whose click handler is
        // empty, is the only way to close it through the button's default dismiss.
        builder.setTitle("提示")
               .setMessage(msg)
               .setCancelable(false)
               .setPositiveButton("确认", (dialog, which) -> {

                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 埋点统计
     * @param type 类型
     * @param activityName app页面
     * @param activityData 统计id
     */
    @JavascriptInterface
    public void openActivityPage(String type, final String activityName, final String activityData) {
        // Argument order differs from this method's: activityData is passed second and
        // activityName third.
        AppUtil.SendStatistics(type, activityData, activityName);
    }

    /**
     * 获取sign
     * @param identCode
     * @return
     */
    @JavascriptInterface
    public String getCipherText(String identCode) {
        String cipherStr = "";
        // Null and empty input both skip signing and return the empty string.
        if(!"".equals(identCode) && identCode != null) {
            // Timestamp from the device clock and default time zone, 14 digits down to seconds.
            String timeStr = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
            // Example: identCode "abc" and timestamp T give MD5 of "abc&T", call it M; the next
            // line passes "abc_T_M" to SecretUtil.
            String md5Str = SecretUtil.getMD5(identCode + '&' + timeStr);
            try {
                // Any exception is only logged and cipherStr stays empty, so the page gets "" both
                // for bad input and for failures here.
                cipherStr = SecretUtil.AESdecode(identCode + '_' + timeStr + '_' + md5Str);
            } catch (Exception e) {
                Log.e("sendIdentCode: ", e.getMessage());
            }
        }
        return cipherStr;
    }

    /**
     * 页面返回跳转
     * @param page 页面标记
     */
    @JavascriptInterface
    public void backUrl(String page) {
        // Only the page mark "H" is handled; any other value, including null, does nothing.
        if("H".equals(page)) {
            if (AppUtil.isLogged(mContext)) {
                // Posted because WebView methods must run on the UI thread and bridge calls do
                // not; a logged-in user gets the stored token as the sign query parameter.
                webView.post(()->webView.loadUrl(AppConstant.DEFAULT_PAGE_URL + "?sign=" + SPUtils.getInstance().getString("token")));
            } else {
                webView.post(()->webView.loadUrl(AppConstant.DEFAULT_PAGE_URL));
            }
        }
    }

    /**
     * 清除所有推送消息
     */
    @JavascriptInterface
    public void clearPushMessage(String type) {
        // Clears through NotifyUtil with the context only; the type argument does not select what
        // is cleared.
        NotifyUtil.clearNotify(mContext);
    }

    /**
     * 获取设备 唯一标识node
     * @return
     */
    @JavascriptInterface
    public String getIdentity() {
        // Android 8 起序列号多为 unknown, 此时用本机保存的标识
        return Build.UNKNOWN.equals(Build.SERIAL) ? AppUtil.getUUID(mContext) : Build.SERIAL;
    }

    /**
     * 获取渠道号
     * @return
     */
    @JavascriptInterface
    public String getChannel() {
        // Returns the channel that the analytics SDK reads for this app.
        return AnalyticsConfig.getChannel(mContext);
    }

    /**
     * 阿里支付
     * @param orderInfo 订单信息包含支付使用
     */
    @JavascriptInterface
    public void aliPay(final String orderInfo) {
        // Gets the activity's main handler along with the activity, so the payment result goes
        // back through that handler rather than to this method.
        AliPayUtil.aliPay(mainActivity.getMainHandler(), mainActivity,orderInfo);
    }

    /**
     * 微信支付
     * @param orderInfo
     */
    @JavascriptInterface
    public void wxPay(String orderInfo) {
        Log.e(TAG, "wxPay: " + orderInfo);
        // A new API object is created and registered on every call, before checking that WeChat is
        // installed.
        IWXAPI api = WXAPIFactory.createWXAPI (mContext, null);
        api.registerApp("YOUR_WX_APP_ID");
        // When WeChat is missing the page is told through its own showToast function instead of
        // starting payment.
        if(api.isWXAppInstalled()) {
            WxPayUtil.wxPay(api, orderInfo);
        } else {
            // The tip text is inserted between single quotes in a javascript: URL and posted to
            // the UI thread, as loadUrl requires.
            webView.post(() -> webView.loadUrl("javascript:showToast('" + mContext.getString(R.string.wx_pay_tip) + "')"));
        }

    }

    /**
     * 获取最新的位置信息
     */
    @JavascriptInterface
    public String getLLitude() {
        Log.e(TAG, "getLLitude: " + app.getLocation());
        // Returns null until the application holds a location; the page must handle null.
        if (app.getLocation() != null) {
            // Format "longitude_latitude", for example 116.4 and 39.9 give "116.4_39.9".
            return app.getLocation().getLongitude() + "_" + app.getLocation().getLatitude();
        } else {
            Log.e(TAG, "getLocation: err");
            return null;
        }
    }

    @JavascriptInterface
    public String getLocation() {
        Log.e(TAG, "getLocation: " + app.getLocation());
        if (app.getLocation() != null) {
            // Format "province-city", joined with a hyphen; null when no location is held yet.
            return app.getLocation().getProvince() + "-" + app.getLocation().getCity();
        } else {
            Log.e(TAG, "getLocation: err");
            return null;
        }
    }

    /**
     * 底部完成按钮 点击返回模式H5 会调用 这即可清空webView 历史
     */
    @JavascriptInterface
    public void clearHistory() {
        // Acts on the activity's own WebView, not on the webView passed to this bridge's
        // constructor.
        mainActivity.getWebView().post(()->mainActivity.getWebView().clearHistory());
    }

    /**
     * 跳转到相机页面
     */
    @JavascriptInterface
    public void skipCamera(String groupCode) {
        Log.e(TAG, "skipCamera: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList;
            // API 33+ needs only CAMERA; below that, storage read and write are added to the
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mPermissionList = new String[]{
                        Manifest.permission.CAMERA
                };
            } else {
                mPermissionList = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            boolean permissionFlag = false;
            // Every permission is checked; one missing permission is enough to take the request
            // path.
            for (String item: mPermissionList) {
                if (ActivityCompat.checkSelfPermission(mainActivity, item) != PackageManager.PERMISSION_GRANTED) {
                    permissionFlag = true;
                }
            }
            // Missing permissions show the tips dialog for groupCode and request with code 902;
            // the camera is not opened here in that case and waits on the activity's result
            // handling.
            if (permissionFlag) {
                TopTipsDialog.newInstance().showDialog(mainActivity, groupCode);
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 902);
            } else {
                PermissionMethodUtils.doSkipCamera(mainActivity, app);
            }
        } else {
            PermissionMethodUtils.doSkipCamera(mainActivity, app);
        }
    }

    /**
     * 跳转到相机页面
     */
    @JavascriptInterface
    public void skipCamera() {
        Log.e(TAG, "skipCamera: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This overload does no grant check: API 33+ opens the camera without requesting
            // CAMERA, and API 23–32 always requests, even when everything is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionMethodUtils.doSkipCamera(mainActivity, app);
            } else {
                String[] mPermissionList = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 902);
            }
        } else {
            PermissionMethodUtils.doSkipCamera(mainActivity, app);
        }
    }


    /**
     * 跳转到相机页面 并携带参数
     */
    @JavascriptInterface
    public void skipCameraWithParam(String param, String groupCode) {
        Log.e(TAG, "skipCameraWithParam1: " + param);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stored only on API 23+, where the action may be deferred to the permission result;
            // below 23 the param is passed straight to the camera call.
            app.getJsMethodParam()[0] = param;
            String[] mPermissionList;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mPermissionList = new String[]{
                        Manifest.permission.CAMERA
                };
            } else {
                mPermissionList = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            boolean permissionFlag = false;
            for (String item: mPermissionList) {
                if (ActivityCompat.checkSelfPermission(mainActivity, item) != PackageManager.PERMISSION_GRANTED) {
                    permissionFlag = true;
                }
            }
            // Same flow as skipCamera(groupCode) but with request code 903, keeping the
            // parameterized result apart from 902.
            if (permissionFlag) {
                TopTipsDialog.newInstance().showDialog(mainActivity, groupCode);
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 903);
            } else {
                PermissionMethodUtils.doSkipCameraWithParam(mainActivity, app, param);
            }
        } else {
            PermissionMethodUtils.doSkipCameraWithParam(mainActivity, app, param);
        }
    }

    /**
     * 跳转到相机页面 并携带参数
     */
    @JavascriptInterface
    public void skipCameraWithParam(String param) {
        Log.e(TAG, "skipCameraWithParam2: " + param);
        // Always requests on API 23+, even when granted, including CAMERA alone on API 33+, so the
        // camera opens only through the code 903 result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            app.getJsMethodParam()[0] = param;
            String[] mPermissionList;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mPermissionList = new String[]{
                        Manifest.permission.CAMERA
                };
            } else {
                mPermissionList = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            ActivityCompat.requestPermissions(mainActivity, mPermissionList, 903);
        } else {
            PermissionMethodUtils.doSkipCameraWithParam(mainActivity, app, param);
        }
    }

    /**
     * 跳转到系统相册
     */
    @JavascriptInterface
    public void skipAlbum(String groupCode) {
        Log.e(TAG, "skipAlbum: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Empty list on API 33+: the loop below finds nothing missing and the album opens
                // at once.
                mPermissionList = new String[]{};
            }else {
                mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            // API 23–32 checks storage read and write; any one missing shows the tips dialog and
            // requests with code 904.
            boolean permissionFlag = false;
            for (String item: mPermissionList) {
                if (ActivityCompat.checkSelfPermission(mainActivity, item) != PackageManager.PERMISSION_GRANTED) {
                    permissionFlag = true;
                }
            }
            if (permissionFlag) {
                TopTipsDialog.newInstance().showDialog(mainActivity, groupCode);
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 904);
            } else {
                PermissionMethodUtils.doSkipAlbum(mainActivity);
            }
        } else {
            PermissionMethodUtils.doSkipAlbum(mainActivity);
        }
    }

    /**
     * 跳转到系统相册
     */
    @JavascriptInterface
    public void skipAlbum() {
        Log.e(TAG, "skipAlbum: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionMethodUtils.doSkipAlbum(mainActivity);
            } else {
                // Unlike the groupCode overload, only READ_EXTERNAL_STORAGE is requested, and it
                // is requested without checking whether it is already granted.
                String[] mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 904);
            }
        } else {
            PermissionMethodUtils.doSkipAlbum(mainActivity);
        }
    }

    /**
     * 跳转到系统相册 并携带参数
     */
    @JavascriptInterface
    public void skipAlbumWithParam(String param, String groupCode) {
        Log.e(TAG, "skipAlbumWithParam1: " + param + ", tips: " + groupCode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            app.getJsMethodParam()[0] = param;
            String[] mPermissionList;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33+ checks READ_MEDIA_IMAGES instead of storage; code 905 separates this
                // flow from the unparameterized album request.
                mPermissionList = new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES
                };
            }else {
                mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
            }
            boolean permissionFlag = false;
            for (String item: mPermissionList) {
                if (ActivityCompat.checkSelfPermission(mainActivity, item) != PackageManager.PERMISSION_GRANTED) {
                    permissionFlag = true;
                }
            }
            if (permissionFlag) {
                TopTipsDialog.newInstance().showDialog(mainActivity, groupCode);
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 905);
            } else {
                PermissionMethodUtils.doSkipAlbumWithParam(mainActivity, app, param);
            }
        } else {
            PermissionMethodUtils.doSkipAlbumWithParam(mainActivity, app, param);
        }
    }

    /**
     * 跳转到系统相册 并携带参数
     */
    @JavascriptInterface
    public void skipAlbumWithParam(String param) {
        Log.e(TAG, "skipAlbumWithParam2: " + param);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            app.getJsMethodParam()[0] = param;
            // API 33+ opens the album at once with no media permission check, unlike the groupCode
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionMethodUtils.doSkipAlbumWithParam(mainActivity, app, param);
            } else {
                String[] mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 905);
            }
        } else {
            PermissionMethodUtils.doSkipAlbumWithParam(mainActivity, app, param);
        }
    }


    /**
     * js 调起系统权限管理页面
     */
    @JavascriptInterface
    public void openSystemNotification() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package-scheme URI points the settings screen at this app's details page, where
            // its permissions and notifications are managed.
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            mContext.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            mContext.startActivity(intent);
        }
    }

    /**
     * 保存图片
     * @param uri
     */
    @JavascriptInterface
    public void savePic(String uri, String groupCode) {
        Log.e(TAG, "savePic1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            app.getJsMethodParam()[0] = uri;
            String[] mPermissionList;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Empty on API 33+, so no permission gates saving and the loop below leaves the
                // flag false.
                mPermissionList = new String[]{};
            }else {
                mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            boolean permissionFlag = false;
            for (String item: mPermissionList) {
                if (ActivityCompat.checkSelfPermission(mainActivity, item) != PackageManager.PERMISSION_GRANTED) {
                    permissionFlag = true;
                }
            }
            if (permissionFlag) {
                TopTipsDialog.newInstance().showDialog(mainActivity, groupCode);
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 906);
            } else {
                PermissionMethodUtils.doSavePic(mainActivity, uri);
            }
        } else {
            PermissionMethodUtils.doSavePic(mainActivity, uri);
        }
    }

    /**
     * 保存图片
     * @param uri
     */
    @JavascriptInterface
    public void savePic(String uri) {
        Log.e(TAG, "savePic1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            app.getJsMethodParam()[0] = uri;
            String[] mPermissionList;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mPermissionList = new String[]{};
            }else {
                mPermissionList = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
            // Decides by list length rather than by grant state: API 33+ saves at once, and API
            // 23–32 always requests code 906, even when storage is already granted.
            if (mPermissionList.length == 0) {
                PermissionMethodUtils.doSavePic(mainActivity, uri);
            } else {
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 906);
            }
        } else {
            PermissionMethodUtils.doSavePic(mainActivity, uri);
        }
    }


    /**
     * 检查权限
     * @param groupCode 权限对应的 proCode
     */
    @JavascriptInterface
    public void checkPermission(String groupCode) {
        Log.e(TAG, "checkPermission: 1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList;
            // Nothing happens unless the "permission_push" preference is true; with it false, or
            // below API 23, the call has no effect.
            if (SPUtils.getInstance().getBoolean("permission_push")) {
                mPermissionList = new String[]{
                        Manifest.permission.READ_PHONE_STATE
                };
                // Only a missing READ_PHONE_STATE shows the tips dialog and requests code 911; if
                // it is granted, nothing happens.
                if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    TopTipsDialog.newInstance().showDialog(mainActivity, groupCode);
                    ActivityCompat.requestPermissions(mainActivity, mPermissionList, 911);
                }
            }
        }
    }


    /**
     * 检查权限
     */
    @JavascriptInterface
    public void checkPermission() {
        Log.e(TAG, "checkPermission: 2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList;
            if (SPUtils.getInstance().getBoolean("permission_push")) {
                mPermissionList = new String[]{
                        Manifest.permission.READ_PHONE_STATE
                };
                // Requests code 911 whenever the preference is true, without checking the current
                // grant and without a tips dialog.
                ActivityCompat.requestPermissions(mainActivity, mPermissionList, 911);
            }
        }
    }

    /**
     * 公共拨打电话
     * @param phoneNumber
     */
    @JavascriptInterface
    public void callPhone(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
        // permission is needed.
        Intent call = new Intent(Intent.ACTION_DIAL);
        call.setData(Uri.parse("tel:" + phoneNumber));
        mainActivity.startActivity(call);
    }

    /**
     * 公共跳转外部浏览器
     * @param url
     */
    @JavascriptInterface
    public void skipBrowser(String url) {
        Uri uri = Uri.parse(url);
        // startActivity throws ActivityNotFoundException if no installed app handles the parsed
        // URI, and nothing here catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mainActivity.startActivity(intent);
    }

    /**
     * 打开第三方应用
     */
    @JavascriptInterface
    public void openOtherAppLinks(String appName, String site) {
        PackageInfo packageInfo = null;
        // Only two fixed app names are recognized, each mapped to one package; any other name does
        // nothing, and a null appName throws NullPointerException.
        if (appName.equals("快手")) {
            try {
                packageInfo = mainActivity.getPackageManager().getPackageInfo("com.smile.gifmaker", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // packageInfo stays null when getPackageInfo throws NameNotFoundException, so a
            // missing app yields a short toast instead of a launch.
            if (packageInfo == null) {
                Toast.makeText(mainActivity, "手机未安装快手app", Toast.LENGTH_SHORT).show();

            } else {
                // The launch intent is the package's default launcher entry; the site argument
                // plays no part in it.
                Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage("com.smile.gifmaker");
                mainActivity.startActivity(intent);
            }

        } else if (appName.equals("抖音")) {
            try {
                packageInfo = mainActivity.getPackageManager().getPackageInfo("com.ss.android.ugc.aweme", 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo == null) {
                Toast.makeText(mainActivity, "手机未安装抖音app", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.aweme");
                mainActivity.startActivity(intent);
            }
        }
    }


    /**
     * 打开微信扫一扫
     */
    @JavascriptInterface
    public void openWeChartScan() {
        try {
            Log.e(TAG, "openWeChartScan: 1");
            Intent intent = new Intent();
            // Targets an explicit activity in another app's package with the scanner shortcut
            // extra, instead of using a public intent action.
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setComponent(cmp);
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            // NEW_TASK starts it in its own task and CLEAR_TOP reuses an existing instance of that
            // activity instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("android.intent.action.VIEW");
            // Any failure, such as the target app being absent, is caught and only logged, so the
            // page gets no feedback.
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openWeChartScan: " + e.getMessage());
        }
    }

    /**
     * 空实现方法，安卓不用实现
     * @param sign
     */
    @JavascriptInterface
    public void loginSuccess(String sign) {

    }

    /**
     * 空实现方法，安卓不用实现
     */
    @JavascriptInterface
    public void finishGuide() {

    }


    /**
     * 空实现方法，安卓不用实现
     */
    @JavascriptInterface
    public void sideslipClose() {

    }

    /**
     * 空实现方法，安卓不用实现
     */
    @JavascriptInterface
    public void sideslipOpen() {

    }

}

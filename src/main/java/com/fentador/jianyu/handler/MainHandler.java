/*
 * Dispatches messages posted to the main activity's Handler: each Message.what code from
 * MainHandlerMessage selects one action. Payment results take their arguments from msg.obj, and
 * every other action reads them from the message's Bundle. Actions either drive MainActivity
 * directly (tabs, red spots, loading dialog, WebView history), call javascript:payCallBack in the
 * WebView, or hand off to NotifyUtil, PushUtil and AppCheckUpdateUtil. The activity is held only
 * weakly and fetched anew for every message. Notification clicks choose a NotifyUtil path based on
 * whether the application reports itself in the foreground.
 */
package com.fentador.jianyu.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.fentador.components.utils.AndroidUtil;
import com.fentador.components.utils.EnumUtil;
import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.PushTypeEnum;
import com.fentador.jianyu.push.NotifyUtil;
import com.fentador.jianyu.push.PushUtil;
import com.fentador.jianyu.utils.AppCheckUpdateUtil;
import com.fentador.jianyu.utils.AppUtil;
import com.fentador.jianyu.utils.LoadingUtils;
import com.fentador.jianyu.utils.PayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

import static com.fentador.jianyu.constant.MainHandlerMessage.APP_RESTORE_INIT_LOADING_FINISH_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.APP_RESTORE_INIT_LOADING_START_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.APP_STATE_GONE_TO_RESTORE_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.APP_UPDATE_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.CLEAR_WEBVIEW_HISTORY;
import static com.fentador.jianyu.constant.MainHandlerMessage.DEAL_UN_LOGGED_BROWSER_RETURN_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.FRAGMENT_FLUSH_NOTIFY_URL;
import static com.fentador.jianyu.constant.MainHandlerMessage.NEW_USER_FIRST_LOGGED_GUIDE_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.NOTIFY_CLICK_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.NOTIFY_RED_SPOT_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.ON_PUSH_TOKEN_RECEIVED_SUCCESSFUL;
import static com.fentador.jianyu.constant.MainHandlerMessage.PAY_ALI_FLAG;
import static com.fentador.jianyu.constant.MainHandlerMessage.PAY_WX_FLAG;
import static com.fentador.jianyu.constant.MainHandlerMessage.SUBSCRIBE_NOTIFY_EVENT;
import static com.fentador.jianyu.constant.MainHandlerMessage.TAB_NAV_HIDE;
import static com.fentador.jianyu.constant.MainHandlerMessage.TAB_NAV_SHOW;
import static com.fentador.jianyu.constant.MainHandlerMessage.USER_LOGIN_OUT;

/**
 * MainHandler
 * app处理webView页面交互事件的Handler
 */
public class MainHandler extends Handler {

    private static final String LOG_TAG = "MainHandler";



    /**
     * 引用包含当前Handler的Activity对象
     */
    private WeakReference<MainActivity> mainActivityWeakReference;

    /**
     * Returns the reference itself, not the activity, so callers must call get() and may see null
     * once the activity has been collected.
     */
    public WeakReference<MainActivity> getMainActivityWeakReference() {
        return mainActivityWeakReference;
    }

    /**
     * 构造方法,初始化Activity对象
     *
     * @param mainActivity 主界面Activity
     */
    public MainHandler(MainActivity mainActivity) {
        // A weak reference lets queued messages outlive the activity without keeping it in memory.
        mainActivityWeakReference = new WeakReference<>(mainActivity);
    }


    @Override
    public void handleMessage(Message msg) {

        // Fetched once per message and shared by every case. The switch has no default, so a what
        // value with no case, including several MainHandlerMessage codes, is ignored.
        MainActivity mainActivity = mainActivityWeakReference.get();

            //根据服务端回调的编码做对应的操作
            switch (msg.what) {

                case PAY_ALI_FLAG: {
                    // msg.obj must be a Map<String, String> of payment result fields; the cast is
                    // unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    WebView webView = mainActivity.getWebView();
                    Log.e(LOG_TAG, "handleMessage: ali pay-"+resultStatus);
                    // Status 6001 reports cancel as payCallBack('0') and 9000 reports success as
                    // '1'. Any other status reports failure as '-1', including null, since
                    // TextUtils.equals accepts null; so 4000 gives '-1'. Each call is posted to
                    // the WebView's queue rather than loaded inline.
                    if(TextUtils.equals(resultStatus, "6001")){
                        //点击取消
                        webView.post(()->webView.loadUrl("javascript:payCallBack('0');"));

                    }else if(TextUtils.equals(resultStatus, "9000")){
                        //支付成功
                        webView.post(()->webView.loadUrl("javascript:payCallBack('1');"));

                    }else{
                        //支付失败
                        webView.post(()->webView.loadUrl("javascript:payCallBack('-1');"));

                    }
                    break;
                }


                case PAY_WX_FLAG:{

                    // msg.obj must be an Integer, as PayReceiver sends, and it is unboxed here.
                    int resultCode = (int) msg.obj;
                    Log.e(LOG_TAG, "handleMessage: 微信支付结果："+resultCode);
                    WebView webView = mainActivity.getWebView();
                    // Result 0 maps to payCallBack('1'), -1 to '-1' and -2 to '0', so success and
                    // cancel use different numbers than the incoming code. Any other code, such as
                    // -3, sends no callback. Unlike the Alipay case, these loads run directly
                    // rather than through post.
                    if(resultCode==0){
                        //0为成功
                        webView.loadUrl("javascript:payCallBack('1');");

                    }else if(resultCode==-1){
                        //-1为失败
                        webView.loadUrl("javascript:payCallBack('-1');");

                    }else if(resultCode==-2){
                        //-2为取消
                        webView.loadUrl("javascript:payCallBack('0');");

                    }
                    break;
                }


                case USER_LOGIN_OUT: {
                    Log.i(LOG_TAG, "处理透传消息登录退出事件,恢复显示导航,切换至tab[0]");
                    // Only loads the kicked-out login page in the WebView; this branch changes no
                    // tab or navigation state.
                    mainActivity.getWebView().loadUrl(AppConstant.LOGIN_OUT_REDIRECT_URL);
                    break;
                }


                case NOTIFY_CLICK_EVENT: {
                    deal_notify_click_event(msg, mainActivity);
                    break;
                }


                case ON_PUSH_TOKEN_RECEIVED_SUCCESSFUL: {
                    deal_on_push_token_received_event(msg, mainActivity);
                    break;
                }
                case SUBSCRIBE_NOTIFY_EVENT: {
                    //app在前台(或者恢复到前台之后,既初始化完毕之后)阅通知事件
                    Log.e(LOG_TAG, "处理app在前台(或者恢复到前台之后,既初始化完毕之后)阅通知事件......");
                    Bundle data = msg.getData();
                    //获取url->处理自定义url
                    String url= data.getString("flushUrl");
                    // If flushUrl is absent from the bundle, getString yields null and that null
                    // is passed on.
                    NotifyUtil.dealSubscribeNotifyEvent(mainActivity, url);
                    break;
                }



                case APP_UPDATE_EVENT:{
                    //处理升级逻辑-编码
                    //先检查是否有新版本
                    AppCheckUpdateUtil appCheckUpdateUtil = AppCheckUpdateUtil.getInstance(mainActivity);
                    // The token is read at handling time, so the check uses whichever user is
                    // logged in when the message is processed.
                    String token = AppUtil.getLocalUserToken(mainActivity);
                    appCheckUpdateUtil.appUpdateCheck(token);
                    break;
                }


                //App从[后台]状态恢复
                case APP_STATE_GONE_TO_RESTORE_EVENT: {
                    // Reads the same four bundle keys as a notification click and routes to the
                    // same foreground path used for a click while the app is in front.
                    String type = msg.getData().getString("type");
                    String url = msg.getData().getString("flushUrl");
                    String title=msg.getData().getString("title");
                    String menuname=msg.getData().getString("menuname");
                    Log.e(LOG_TAG, "handleMessage: " + menuname);
                    NotifyUtil.dealNotifyForAppStateOfFront(mainActivity, type, url,title,menuname);
                    break;
                }


                // The dialog is stored on the activity so that the finish event below closes this
                // same dialog.
                case APP_RESTORE_INIT_LOADING_START_EVENT: {
                    //重新启动app-加载提示 页面数据正在加载中
                    mainActivity.setLoadingDialog(LoadingUtils.createLoadingDialog(mainActivity, "正在加载数据请稍后......"));
                    break;
                }
                case APP_RESTORE_INIT_LOADING_FINISH_EVENT: {
                    //重新启动app-关闭加载提示 页面数据正在加载中
                    LoadingUtils.closeDialog(mainActivity.getLoadingDialog());
                    break;
                }
                case TAB_NAV_HIDE:
                    mainActivity.setTabVisible(false);
                    break;
                case TAB_NAV_SHOW:
                    mainActivity.setTabVisible(true);
                    break;
                case CLEAR_WEBVIEW_HISTORY:
                    mainActivity.getWebView().clearHistory();
                    break;
                case DEAL_UN_LOGGED_BROWSER_RETURN_EVENT:
                    // Shows the search tab with true as showTab's second argument, whereas the
                    // new-user guide event shows the order tab with false.
                    mainActivity.showTab(AppConstant.PAGE_SEARCH, true);
                    break;
                case NEW_USER_FIRST_LOGGED_GUIDE_EVENT:
                    mainActivity.showTab(AppConstant.PAGE_ORDER, false);
                    break;
                case NOTIFY_RED_SPOT_EVENT:
                    // Bundle.getInt returns 0 for a missing key, so a message without position
                    // targets tab index 0, and one without flag passes 0.
                    mainActivity.setRedSpot(msg.getData().getInt("position"), msg.getData().getInt("flag"));
                    break;
                case FRAGMENT_FLUSH_NOTIFY_URL:{

                    String url = msg.getData().getString("flushUrl");
                    // getInt falls back to the current item when tab is missing, so a bundle
                    // holding only flushUrl, sent while item 2 shows, stays on 2. The tab is
                    // switched before the URL loads.
                    Integer tab = msg.getData().getInt("tab", mainActivity.getCurrentItem());
                    mainActivity.showTab(tab, false);
                    mainActivity.getWebView().loadUrl(url);
                    break;
                }


            }


    }

    /**
     * 获取pushToken,如果成功,成功事件->发送到后台保存消息
     *
     * @param msg        操作对象
     * @param mainActivity 当前类对象
     */
    private void deal_on_push_token_received_event(Message msg, MainActivity mainActivity) {
        //获取pushToken
        String pushToken = msg.getData().getString("pushToken");
        //获取token类型
        Integer pushType = msg.getData().getInt("pushType");
        //获取localuser token
        String localUserToken = AppUtil.getLocalUserToken(mainActivity);
        //发送到后台存储
        PushUtil.sendPushTokenToServer(mainActivity, localUserToken, pushToken, EnumUtil.getByCode(pushType, PushTypeEnum.class));
    }


    /**
     * 处理消息通知-URL加载-页面更新
     *
     * @param msg        操作对象
     * @param mainActivity 当前类对象
     */
    private void deal_notify_click_event(Message msg, MainActivity mainActivity) {
        // All four values come from the message bundle and are null if their key is missing.
        String type = msg.getData().getString("type");
        String url = msg.getData().getString("flushUrl");
        String title = msg.getData().getString("title");
        String menuname = msg.getData().getString("menuname");
        boolean appAlive = AndroidUtil.isAppAlive(mainActivity.getApplicationContext(), AppConstant.APP_PACKAGE_NAME);
        //appStatue = 0  当前app应用已被删除
        //appStatue = 1  当前app应用处于前台
        //appStatue = 2  当前app应用处于后台
        int appStatue = JyApplication.getAppContext().isForeground() ? 1 : 2;
        // appStatue is 1 when JyApplication reports foreground and 2 otherwise, and that number
        // alone picks the branch below.
        Log.e(LOG_TAG, "处理【点击】消息通知事件时候 appState:"+appStatue);


        Boolean isLogged = AppUtil.isLogged(mainActivity);




        //根据app当前状态处理消息点击
        switch (appStatue) {
            case 0:
                //已经登录
                if (isLogged) {
                    NotifyUtil.dealNotifyForAppStateOfGone(mainActivity, type, url);
                } else {
                    //未登录异常的情况
                    Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage(AppConstant.APP_PACKAGE_NAME);
                    //将intent设置为 在新task中启动,并在需要时重置task
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.putExtra("flushUrl","");
                    intent.putExtra("type", "");
                    mainActivity.startActivity(intent);
                }
                break;

            // A foreground click opens the target through NotifyUtil, passing title and menuname
            // as well.
            case 1:
                //app在前台，点击消息通知则跳转到对应的url的页面
                NotifyUtil.dealNotifyForAppStateOfFront(mainActivity, type, url, title,menuname);
                break;

            // In the background, type, url and menuname are passed on, but the title is not.
            case 2:
                //app在后台
                NotifyUtil.dealNotifyForAppStateOfBackground(mainActivity, type, url,menuname);
                break;


        }

    }
}

/*
 * Parses push payloads into JyMessage objects and routes notification events into the app, mostly
 * by posting a Message with a Bundle to the application's MainHandler, which acts on it. A click
 * goes through dealNotifyClickEvent. If the handler is null, the app is relaunched with the
 * notification data as intent extras. Otherwise a click message is posted, and the front,
 * background or gone handlers then load the URL in a tab, open ExternalWebPage or relaunch
 * MainActivity. getTab maps menu names to tab indices, and 5 sends the front path to an external
 * page. The methods are static and keep no state of their own.
 */
package com.fentador.jianyu.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.fentador.components.utils.StringUtil;
import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.activity.ExternalWebPage;
import com.fentador.jianyu.constant.AppConstant;
import com.fentador.jianyu.constant.MainHandlerMessage;
import com.fentador.jianyu.constant.PushConstant;
import com.fentador.jianyu.handler.MainHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyUtil {
    private static final String TAG = "NotifyUtil";



    /**
     * 格式化消息转化为实体对象
     * @return
     */
    public static JyMessage FormatMsg(String strMessage) throws JSONException {

        // The outer object must contain "info", or JSONException reaches the caller; its string
        // form is parsed again as a second JSON object.
        JSONObject dataJson = new JSONObject(strMessage);
        JSONObject json =new JSONObject(dataJson.getString("info"));
        // Only "type" is read from the outer object; every other field comes from the inner one,
        // and any absent key becomes "".
        String type = dataJson.has("type") ? dataJson.getString("type") : "";
        String msgid = json.has("msgid") ? json.getString("msgid") : "";
        String userid = json.has("userid") ? json.getString("userid") : "";
        String url = json.has("url") ? json.getString("url") : "";
        String content = json.has("content") ? json.getString("content") : "";
        String title = json.has("title") ? json.getString("title") : "";
        String descript = json.has("descript") ? json.getString("descript") : "";
        // When present, "extend" must be a JSON object; it is stored as its serialized text
        // through string concatenation.
        String extend = json.has("extend") ? json.getJSONObject("extend") + "" : "";
        String pushTime = json.has("pushTime") ? json.getString("pushTime") : "";
        // The payload keys are lowercase "menuname" and "reddot".
        String menuName = json.has("menuname") ? json.getString("menuname") : "";
        String redDot = json.has("reddot") ? json.getString("reddot") : "";

        // The receive time is stored in whole seconds, so 12,345 ms gives 12.
        JyMessage jyMessage = new JyMessage(title,content,url,type,0,(int)(System.currentTimeMillis()/1000),userid,descript,extend,pushTime,menuName,redDot,msgid);

        return jyMessage;
    }

    /**
     * 小红点处理
     *
     * @param tabName
     * @param flag    :1 显示， 0 隐藏
     */
    public static void dealNotifyRedSpot(Context context, String tabName, int flag) {
        //无法识别的tab选项
        if (tabName.equals("")) {
            // Only the empty name is filtered out; any other unknown name still posts, with
            // position 0 from getTab.
            return;
        }

        // The context must be the JyApplication instance, or the cast throws.
        JyApplication instance = (JyApplication) context;
        MainHandler mainHandler = instance.getMainHandler();
        Message msg = Message.obtain();
        msg.what = MainHandlerMessage.NOTIFY_RED_SPOT_EVENT;
        Bundle data = new Bundle();
        // The tab index comes from getTab, and flag is passed through unchanged, 1 to show or 0 to
        // hide.
        data.putInt("position", NotifyUtil.getTab(tabName));
        data.putInt("flag", flag);
        msg.setData(data);
        mainHandler.sendMessage(msg);
    }

    /**
     * 获取选项下标
     *
     * @param tabName
     * @return 5 表示没有对应的选项卡
     */
    public static int getTab(String tabName) {
        int position = 0;

        // "me" and "my" both map to PAGE_ME. Only "other" yields 5, and any unlisted name falls to
        // the default of 0.
        switch (tabName) {
            case "subscribe":
                position = AppConstant.PAGE_ORDER;
                break;
            case "message":
                position = AppConstant.PAGE_MSG;
                break;
            case "search":
                position = AppConstant.PAGE_SEARCH;
                break;
            case "me":
                position = AppConstant.PAGE_ME;
                break;
            case "box":
                position = AppConstant.PAGE_LIBRARY;
                break;
            case "my":
                position = AppConstant.PAGE_ME;
                break;
            case "other":
                position = 5;
                break;
            default:
                position = 0;
                break;
        }
        return position;
    }

    /**
     * 处理通知点击事件
     */
    public static void dealNotifyClickEvent(Context context, String type, String flushUrl, String title, String menuName) {

        JyApplication instance = (JyApplication) context;
        MainHandler mainHandler = instance.getMainHandler();

        // A null handler means the running state is gone, so the app is relaunched from its
        // package launch intent, carrying the same four values as extras.
        if (mainHandler == null) {//被杀死，需要恢复......
            Log.e(TAG, " 进程【彻底被杀死】点击通知事件dealNotifyClickEvent 进程恢复启动......");
            Intent intent = null;
            try {
                intent = context.getPackageManager().getLaunchIntentForPackage("com.fentador.jianyu");
                intent.putExtra("flushUrl", flushUrl);
                intent.putExtra("type", type);
                intent.putExtra("title", title);
                intent.putExtra("menuname", menuName);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise a click message is posted; what it does is decided by the handler.
            Message msg = Message.obtain();
            msg.what = MainHandlerMessage.NOTIFY_CLICK_EVENT;
            Bundle data = new Bundle();
            data.putString("type", type);
            data.putString("flushUrl", flushUrl);
            data.putString("title", title);
            data.putString("menuname", menuName);
            msg.setData(data);
            mainHandler.sendMessage(msg);
        }
    }



    /**
     * 处理应用在前台
     */
    public static void dealNotifyForAppStateOfFront(MainActivity mainActivity, String type, String flushUrl, String title, String menuName) {
        Log.e(TAG, "dealNotifyForAppStateOfFront: " + type + "," + flushUrl + "," + menuName);
        //判断是否是其他系统消息：系统消息是没有menuName的
        if (StringUtil.isEmpty(menuName)) {
            // "bid" messages go to the subscribe handler with only the URL, and the return keeps
            // them off the paths below.
            if ("bid".equals(type)){
                Message msg = Message.obtain();
                msg.what = MainHandlerMessage.SUBSCRIBE_NOTIFY_EVENT;
                Bundle data = new Bundle();
                data.putString("flushUrl", flushUrl);
                msg.setData(data);
                mainActivity.getMainHandler().sendMessage(msg);
                return;
            }
            if ("titleMessage".equals(type)) {
                Intent intent = new Intent(mainActivity, ExternalWebPage.class);
                // Everything from the first "==" on is cut off, so "a/b==x" opens "a/b".
                intent.putExtra("url", flushUrl.contains("==") ? flushUrl.substring(0,flushUrl.indexOf("==")) : flushUrl);
                intent.putExtra("title", title);
                mainActivity.startActivity(intent);
            } else {
                // Only "message" URLs are trimmed here; other types keep flushUrl whole.
                if("message".equals(type) && flushUrl.contains("==")){
                    // flushUrl 中 "==" 之后为附加信息，需要截掉（点击通知时可能已截掉）
                    flushUrl = flushUrl.substring(0,flushUrl.indexOf("=="));
                }
                // No "tab" key is added on this path, unlike the menu-name path below.
                Message msg = Message.obtain();
                msg.what = MainHandlerMessage.FRAGMENT_FLUSH_NOTIFY_URL;
                Bundle data = new Bundle();
                data.putString("flushUrl", flushUrl);
                msg.setData(data);
                mainActivity.getMainHandler().sendMessage(msg);
            }
        } else {
            int position = getTab(menuName);
            // Only menuName "other" reaches this branch; unknown names map to 0 and take the else
            // path.
            if (position == 5) {//没有对应的选项卡，用外部网页打开
                Intent intent = new Intent(mainActivity, ExternalWebPage.class);
                intent.putExtra("url", flushUrl);
                intent.putExtra("title", title);
                mainActivity.startActivity(intent);
            } else {//处理订阅&消息两个模块的通知...
                Message msg = Message.obtain();
                msg.what = MainHandlerMessage.FRAGMENT_FLUSH_NOTIFY_URL;
                Bundle data = new Bundle();
                data.putString("flushUrl", flushUrl);
                // The tab index is sent with the URL, so "message" posts PAGE_MSG.
                data.putInt("tab", position);
                msg.setData(data);
                mainActivity.getMainHandler().sendMessage(msg);
            }
        }
    }


    /**
     * 清空通知
     * @param mContext
     */
    public static void clearNotify(Context mContext){
        // Any exception, such as a missing system service, is printed and swallowed.
        try {
            // The brand string decides the method: one brand cancels every notification of the app
            // through NotificationManager, another clears through the push SDK client, and a brand
            // with an empty or missing case clears nothing.
            switch (PushConstant.thisPhone.getBrand()) {
                case "huawei":
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    Log.e(TAG,"清理华为推送所有通知成功......");
                    break;
                case "vivo":

                    break;

                case "xiaomi":

                    MiPushClient.clearNotification(mContext);
                    Log.e(TAG,"清理小米推送所有通知成功......");
                    break;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * 处理应用在后台
     */
    public static void dealNotifyForAppStateOfBackground(MainActivity mainActivity, String type, String flushUrl, String menuName) {
        // MainActivity is restarted with the click data as extras, under the same keys as the
        // relaunch path in dealNotifyClickEvent, but title is not passed.
        Intent intent = new Intent(mainActivity, MainActivity.class);
        intent.putExtra("flushUrl", flushUrl);
        intent.putExtra("type", type);
        intent.putExtra("menuname", menuName);
        // NEW_TASK is combined with CLEAR_TOP, which clears any activities above an existing
        // MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainActivity.startActivity(intent);
        Log.e(TAG, "dealNotifyForAppStateOfBackground: " + type + ", " + flushUrl);
    }

    /**
     * 点击通知，APP【已经被销毁】，且完成通知的提醒
     */
    public static void dealNotifyForAppStateOfGone(MainActivity mainActivity, String type, String flushUrl) {
        Log.e(TAG, "进程【并未被完全杀死】点击通知事件 dealNotifyForAppStateOfGone 进程恢复启动......");

        // This uses the package launch intent like the killed-process path, but with no try/catch
        // and no title or menuname extras.
        Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage("com.fentador.jianyu");

        // setFlags replaces whatever flags the launch intent already carried.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("flushUrl", flushUrl);
        intent.putExtra("type", type);
        mainActivity.startActivity(intent);
    }

    /**
     * Posts USER_LOGIN_OUT with the given content to the application's handler; the context must
     * be the JyApplication instance.
     */
    public static void sendLoginOutMsg(Context context,String content){
        Message msg = Message.obtain();
        msg.what = MainHandlerMessage.USER_LOGIN_OUT;
        Bundle data = new Bundle();
        data.putString("content", content);
        msg.setData(data);
        ((JyApplication)context).getMainHandler().sendMessage(msg);
    }

    /**
     * {
     *     "info": {
     *         "userid": "sys_msg",
     *         "type": "titleMessage",
     *         "url": "",
     *         "content": "",
     *         "title": "标1",
     *         "descript": "",
     *         "extend": {},
     *         "pushTime": ""
     *     },
     *     "type": "subScribe"
     * }
     * @param mainActivity
     * @param flushUrl
     */
    public static void dealSubscribeNotifyEvent(MainActivity mainActivity, String flushUrl) {
        Log.e(TAG, "dealSubscribeNotifyEvent: "+flushUrl);
        // The URL is loaded straight into MainActivity's WebView, with no trimming or tab
        // selection.
        mainActivity.getWebView().loadUrl(flushUrl);
    }
}

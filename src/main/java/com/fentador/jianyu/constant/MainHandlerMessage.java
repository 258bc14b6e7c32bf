/*
 * Integer codes that senders put into Message.what and that MainHandler compares against it to
 * pick an action. All are compile-time int constants, which is what lets them serve as switch case
 * labels. Each value is distinct, running from 11 to 36 with 34 skipped, and two codes sharing a
 * value would stop MainHandler's switch from compiling if both were cases there. Declaration order
 * does not follow numeric order, so check the whole class before choosing a new value.
 */
package com.fentador.jianyu.constant;

public class MainHandlerMessage {

    /**
     * 权限结果检查-tab切换控制-用于隐藏或者显示底部菜单-编码
     */
    public static final int TAB_NAV_HIDE = 11;
    /**
     * MainHandler maps TAB_NAV_HIDE and TAB_NAV_SHOW to MainActivity.setTabVisible(false) and
     * setTabVisible(true).
     */
    public static final int TAB_NAV_SHOW = 12;



    /**
     * Handler消息定义
     */
    public static final int LOG_SUCCESSFUL_CALL_BACK = 13;



    /**
     * 检查更新-handlerCode-编码
     */
    public static final int CHECK_FOR_UPDATE = 14;




    /**
     * tab切换刷新，重新加载url，并且开启定时器
     */
    public static final int TAB_SWITCH_FLUSH = 15;
    /**
     * Declared out of numeric order. In MainHandler this code reads the bundle's flushUrl,
     * switches to the bundle's tab (or the current item when tab is absent), then loads flushUrl
     * into the WebView.
     */
    public static final int FRAGMENT_FLUSH_NOTIFY_URL = 20;



    /**
     * 清理历史记录
     */
    public static final int CLEAR_WEBVIEW_HISTORY = 16;





    /**
     * 处理"未登录状态"下跳转icon访问的页面(注销失败的时候处理)-编码
     * 已登录的状态下点击登录按钮之后,jbox退出登录会调用app端的页面
     */
    public static final int DEAL_UN_LOGGED_BROWSER_RETURN_EVENT = 17;






    /**
     * 新用户初次进入的时候的菜单切换处理事件-编码
     * Integer 前端页面菜单编号
     */
    public static final int NEW_USER_FIRST_LOGGED_GUIDE_EVENT = 18;




    /**
     * webView页面 - 用户登出-编码
     */
    public static final int USER_LOGIN_OUT = 19;



    /**
     * 处理消息通知-接收消息之后访问后端url跳转到特定页面-编码
     */
    public static final int NOTIFY_CLICK_EVENT = 22;



    /**
     * 消息通知-回调页面url并且更新消息数量-编码
     * 更新app中页面icon上面的红点数量
     * String 当前的 webView url
     * Integer 更新的数量
     */
    public static final int NOTIFY_RED_SPOT_EVENT = 21;


    /**
     * 获取pushToken之后发送到后台保存-编码
     * 处理接收到PushToken之后的请求到服务器的请求并且保存数据
     */
    public static final int ON_PUSH_TOKEN_RECEIVED_SUCCESSFUL = 23;





    /**
     * app中收到阅通知消息,此时app的状态可以是:
     * 1.app在后台，[或者]
     * 2.app的栈Task中没有了这个app,但是app还存在-编码
     */
    public static final int SUBSCRIBE_NOTIFY_EVENT = 24;






    /**
     * o  App初始化页面完成
     */
    public static final int FRAGMENT_VIEW_INIT_FINISHED = 25;





    /**
     * o  app视图状态信息:App在后台状态[do]到App初始化-编码
     * 将app从[后台]状态恢复到[正常化初始加载,并且调整接口]状态事件
     */
    public static final int APP_STATE_GONE_TO_RESTORE_EVENT = 26;





    /**
     * 视图状态:恢复App试图的过程中开启数据请求的起始事件提示-编码
     */
    public static final int APP_RESTORE_INIT_LOADING_START_EVENT = 27;




    /**
     * 视图状态:恢复App试图的接口请求-关闭初始化的数据加载(前台重启过程中接口请求完毕事件后,关闭初始化的数据加载提示)-编码
     */
    public static final int APP_RESTORE_INIT_LOADING_FINISH_EVENT = 28;



    /**
     * 安卓版本升级检查处理-编码
     */
    public static final int APP_UPDATE_EVENT = 29;








    /**
     * 二级页面返回刷新首页
     * String 当前的 webView url
     * String 刷新的 webView url
     */
    public static final int FRAGMENT_FLUSH_INIT_URL = 30;



    /**
     * 状态码-检测到网络-编码
     */
    public static final int NETWORK_OK = 31;

    /**
     * 状态码-检测到断网-编码
     */
    public static final int NETWORK_ERR = 32;



    /**
     * 收到PUSH消息之后需要做一次消息统计,回调后端功能也进行启用,页面中的消息类型正常化(场景:小米,nc厂商无变化)
     * 收到消息的时候会回调
     * -编码
     */
    public static final int AFTER_RECEIVED_PUSH_MESSAGE_EVENT = 33;



    /**
     * app内支付宝支付结束跳回app-编码
     */
    public static final int PAY_ALI_FLAG = 35;
    /**
     * app内微信支付结束跳回app-编码
     */
    public static final int PAY_WX_FLAG = 36;
}

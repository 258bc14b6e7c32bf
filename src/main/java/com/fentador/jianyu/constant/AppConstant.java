package com.fentador.jianyu.constant;

import java.util.HashMap;
import java.util.Map;

public class AppConstant {

    /**
     * 服务端域名
     */
    public static final String APP_DOWNLOAD_URL = "app-server.example";

    /**
     * 服务端地址前缀（系统属性 jianyu.server 可指向别的服务端，如本机的替身服务）
     */
    public static final String APP_SERVER_URL_PREFIX = System.getProperty("jianyu.server", "https://" + APP_DOWNLOAD_URL);

    /**
     * Unlike the rest of the class, these are not final, so they are only starting values that a
     * runtime assignment replaces for the whole process.
     */
    public static String GRPC_IP = "";
    public static Integer GRPC_PORT  = 0;
    public static Integer GRPC_HB  = 3;

    /**
     * 推送消息数量接口-编码
     */
    public static final String MsgPushCount = AppConstant.APP_SERVER_URL_PREFIX+"/jyapp/pushmessage/callback";


    /**
     * 推送品牌上报接口-编码
     */
    public static final String SendBrandUrl = AppConstant.APP_SERVER_URL_PREFIX+"/jyapp/free/message/brand";



    /**
     * 推送消息点击统计接口-编码
     */
    public static final String StatisticsUrl = AppConstant.APP_SERVER_URL_PREFIX+"/jyapp/free/message/receive";



    /**
     * 为苹果审核提供的应用后台版本数据-编码
     */
    public static final String UpdateApp = AppConstant.APP_SERVER_URL_PREFIX+"/jyapp/free/newVersionUpdateLog";




    /**
     * app包名
     */
    public static final String APP_PACKAGE_NAME = "com.fentador.jianyu";


    /**
     * 《隐私政策》url-编码
     */
    public static final String DEFAULT_POLICY_1 = AppConstant.APP_SERVER_URL_PREFIX+"/jyapp/free/staticPage/privacy_rules.html";

    /**
     * 《权限说明》url-编码
     */
    public static final String DEFAULT_POLICY_2 = AppConstant.APP_SERVER_URL_PREFIX+"/jyapp/free/staticPage/permission_rules.html";


    /**
     * 请求未读消息接口-编码
     */
    public static final String REQUEST_UN_READ_MSG_URL = AppConstant.APP_SERVER_URL_PREFIX+"/jyapp/free/showRedSpotOnMenu?token=%s";



    /**
     * 首页（标讯首页）路径-编码
     */
    public static final String DEFAULT_PAGE_URL = AppConstant.APP_SERVER_URL_PREFIX+"/jyapp/free/index";

    /**
     * 未登录 页面重定向 路径-编码
     */
    public static final String PAGE_UN_LOGIN_REDIRECT_URL = AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/free/login";


    /**
     * 登录的时候手机号码加密用的字符串
     */
    public static final String AUTH_LOGIN_PHONE = "+goC8ePqebm89SLpsKrPn9Rcq6BKZPTfmqFNVlMhzWPZK/vBId5RqTCh5pjWjuk/gCwukVG5VFwYE1isXX9CnFBPb5j2KXVKUOqOS7YZ2/AdPaZfRhUv9fh8Fe3SrevtT/2sA0vH7eK4G47qbNd3qplfPFpzCHUVuq8SlhuOPXMfiGVFygMwKRW3Mu7uOct6BWCf5mNyK03mt0/NXT4YZ8z9P5+A4srYj1aqq5bu/XlHEigsiDMpnKJ9KsHNZFfKSh5idevhs1B/BPIQLKhZ91suJuU8JzeJTg9hHfn2smF6GDE7fhHnJH==";

    /**
     * 版本更新检查地址
     **/
    public static final String APP_UPDATE_CHECK_URL = AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/free/checkUpdate";



    /**
     * 设置新登录的用户初次登录访问的页面
     */
    public static final String NEW_USER_FIRST_LOGGED_GUIDE_URL = AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/tenderSubscribe/guide";





    /**
     * 已登录的状态下, jbox退出登录调用的app端的页面url
     */
    public static final String LOGIN_OUT_REDIRECT_URL = AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/free/login?back=index&flag=kicked";



    /**
     * tab索引
    */
    public static final Integer PAGE_SEARCH = 0;
    /**
     * The PAGE_* values are boxed Integer objects rather than compile-time constants, so they are
     * initialized in declaration order. They must stay above DEFAULT_PAGE_URL_MAP; otherwise the
     * map would be built while they are still null, and all five puts would share the single null
     * key.
     */
    public static final Integer PAGE_ORDER = 1;
    public static final Integer PAGE_MSG = 2;
    public static final Integer PAGE_LIBRARY = 3;
    /**
     * PAGE_ME is the highest named index, 4. MainHandler passes PAGE_SEARCH and PAGE_ORDER to
     * MainActivity.showTab.
     */
    public static final Integer PAGE_ME = 4;


    /**
     * 存放根据标示获取到的页面路径-编码
     */
    public static final Map<Integer, String> DEFAULT_PAGE_URL_MAP = new HashMap<Integer, String>() {
        {
            //jy_mainSearch
            put(PAGE_SEARCH, AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/jylab/mainSearch");

            //jy_open
            put(PAGE_ORDER, AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/swordfish/historypush");



            //新的消息中心系统页面
            put(PAGE_MSG, AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/frontPage/messageCenter/sess/index");



            //jy_lab
            put(PAGE_LIBRARY, AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/jylab/index");

            //我的首页
            put(PAGE_ME, AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/free/me");
            // Key 5 has no PAGE_* constant, so the map holds six entries for keys 0 to 5. The map
            // is a mutable HashMap subclass, so final fixes only the reference, not the contents.
            put(5, AppConstant.APP_SERVER_URL_PREFIX + "/jyapp/big/page/full");
        }
    };




    //访问国舜升级接口需要使用的key和licence
    public static final String FACE_APP_ID = "YOUR_FACE_APP_ID";
    public static final String FACE_KEY_LICENCE = "p78X6jCKNuDQkIOPNb2QIPtRZtwTPBbz+rBF98mK7WRApdI9Ifhu0GhVE+n16Tro2yR+o/Majf5rdhdXjwivlSXhHYWFYaY0wKag7AK805RdZ5UXhxuf0u1Kxc5r6wzuaVp5RG18RfPw9Piieh0FPbFJEfgOBqKWPNCqCzYV9sT3lBmoonzwFnjli0QbPD/V3OkzLuLwlGkanfRG37mfnLVJfxAGzjttOVZGqMOCTKwiaL9U4gAkj7YoQzjhr3IJI+lyb3tH91M7MfrlDNgbEUqSJMzFnyFhSue8jzjNbHhOrxbxNrmHfFqQ28IXFrjWdZf+C4J64Tmz+FIeABICne==";



    /**
     * 错误日志-编码
     */
    public static final String ERR_LOG = "errLog";


    /**
     * webView图片保存名称
     */
    public static final String IMAGE_FILE_NAME = "Image%s.jpg";


    /**
     * 文件查找拼接路径
     */
    public static final String FILE_EXISTS_PATH = "%s/%s";


}

/* Stand-in for the Umeng share SDK's PlatformConfig: keeps the share platforms' keys (no WeChat or QQ here to use them). */
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinAppId;
    private static String weixinSecret;
    private static String qqAppId;
    private static String qqKey;
    private static String fileProvider;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String secret) {
        weixinAppId = appId;
        weixinSecret = secret;
    }

    public static void setQQZone(String appId, String key) {
        qqAppId = appId;
        qqKey = key;
    }

    public static void setFileProvider(String authority) {
        fileProvider = authority;
    }
}

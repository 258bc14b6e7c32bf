/* Stand-in for the carrier one-tap sign-in SDK's PhoneNumberAuthHelper: no carrier network here, so the
   environment check and token requests fail through onTokenFailed with a result JSON, on the main looper. */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    /** The device's environment does not allow one-tap sign-in. */
    public static final String CODE_ENV_CHECK_FAIL = "600025";
    /** No carrier (cellular) network to ask for a token. */
    public static final String CODE_NO_MOBILE_NETWORK = "600008";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile TokenResultListener listener;
    private AuthUIConfig authUIConfig;

    private PhoneNumberAuthHelper() {
    }

    /** One instance; a later call hands it the new listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.authUIConfig = config;
    }

    public void checkEnvAvailable(int type) {
        fail(CODE_ENV_CHECK_FAIL, "终端环境检查失败：无可用的运营商网络");
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        fail(CODE_NO_MOBILE_NETWORK, "移动网络未开启");
    }

    /** No sign-in page is ever shown here, so there is nothing to close. */
    public void quitLoginPage() {
    }

    private void fail(String code, String msg) {
        final TokenResultListener l = listener;
        if (l == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg);
        } catch (JSONException e) {
            // put with a non-null String key cannot fail
        }
        final String json = result.toString();
        mainHandler.post(() -> l.onTokenFailed(json));
    }
}

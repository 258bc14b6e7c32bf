/*
 * Relays phone-number authentication results from the gateway SDK to JavaScript in a WebView, then
 * closes the SDK's authorization page when a token arrives or the request fails. The type field is
 * set before authentication starts and picks the page callback that gets the result: 1 selects the
 * login callback, and any other value selects the phone-bind callback.
 */
package com.fentador.jianyu.listener;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import org.json.JSONObject;

/**
 * 一键登录、手机绑定
 */
public class AuthLoginListener implements TokenResultListener {
    private Context mContext;
    private WebView mWebview;
    private final String TAG = "AuthLoginListener";
    private int type = 1;//1：一键登录，2：手机绑定

    public AuthLoginListener(Context mContext, WebView mWebview) {
        this.mContext = mContext;
        this.mWebview = mWebview;

    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onTokenSuccess(String s) {
        Log.e(TAG, "onTokenSuccess");
        TokenRet ret = null;
        try {
            ret = TokenRet.fromJson(s);
            // A result code of "600024" only runs the page's environment-check callback with '1';
            // it neither forwards the token nor closes the page.
            if ("600024".equals(ret.getCode())) {
                mWebview.loadUrl("javascript:checkLoginEnvAvailableCallback('1')");
            }
            if ("600000".equals(ret.getCode())) {
                // 获取token成功
                if (type == 1) {
                    // JSONObject.quote turns the raw result into a JavaScript string literal, so
                    // {"code":"600000"} arrives as "{\"code\":\"600000\"}".
                    mWebview.loadUrl("javascript:getLoginCallback(" + JSONObject.quote(s) + ")");
                } else {
                    mWebview.loadUrl("javascript:getPhoneBindCallback(" + JSONObject.quote(s) + ")");
                }
                // 关闭授权页
                PhoneNumberAuthHelper.getInstance(mContext, this).quitLoginPage();
            }
        } catch (Exception e) {
            // Parse and callback errors are only printed, and the authorization page is left open.
            e.printStackTrace();
        }
    }

    @Override
    public void onTokenFailed(String s) {
        Log.e(TAG, "onTokenFailed: type" + type);
        Log.e(TAG, "onTokenFailed: " + s);
        if (type == 1) {
            mWebview.loadUrl("javascript:getLoginCallback(" + JSONObject.quote(s) + ")");
        } else {
            mWebview.loadUrl("javascript:getPhoneBindCallback(" + JSONObject.quote(s) + ")");
        }
        // 关闭授权页
        PhoneNumberAuthHelper.getInstance(mContext, this).quitLoginPage();
    }


}

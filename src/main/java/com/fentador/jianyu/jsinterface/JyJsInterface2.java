/*
 * Exposes methods to JavaScript in a WebView page: they return the stored token, start an Alipay
 * or WeChat payment from an order string, or open the phone dialer. The WebView calls these
 * methods on its own background thread, not the UI thread. That is why the WeChat fallback posts
 * its loadUrl back to the view. The context passed in must be an ExternalWebPage, because payments
 * and the dialer run through that activity.
 */
package com.fentador.jianyu.jsinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fentador.jianyu.R;
import com.fentador.jianyu.activity.ExternalWebPage;
import com.fentador.jianyu.utils.AliPayUtil;
import com.fentador.jianyu.utils.SPUtils;
import com.fentador.jianyu.utils.WxPayUtil;

public class JyJsInterface2 {
    private static final String TAG = "JyJsInterface";
    Context         mContext;
    ExternalWebPage mActivity;
    WebView webView;
    private                 Handler         mHandler;


    public JyJsInterface2(Context context, WebView webView, Handler mHandler) {
        mContext = context;
        this.webView = webView;
        // Throws ClassCastException if the context is not an ExternalWebPage.
        mActivity = (ExternalWebPage) context;
        this.mHandler = mHandler;
    }

    @JavascriptInterface
    public String getUserToken() {
        return SPUtils.getInstance().getString("token");
    }

    @JavascriptInterface
    public void aliPay(String orderInfo) {
        AliPayUtil.aliPay1(mHandler, mActivity, orderInfo);
    }

    @JavascriptInterface
    public void wxPay(String orderInfo) {
        Log.e(TAG, "wxPay: " + orderInfo);
        // The API is created without an app id, which registerApp then supplies before the install
        // check.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, null);
        api.registerApp("YOUR_WX_APP_ID");
        // When WeChat is missing, the page's own showToast function displays the tip text. The
        // call goes through webView.post because a WebView may only be used from the UI thread.
        if (api.isWXAppInstalled()) {
            WxPayUtil.wxPay(api, orderInfo);
        } else {
            //提醒
            webView.post(() -> webView.loadUrl("javascript:showToast('" + mContext.getString(R.string.wx_pay_tip) + "')"));
        }
    }

    @JavascriptInterface
    public void callPhone(String tel) {
        // 用intent启动拨打电话
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone permission
        // is needed.
        intent.setData(Uri.parse("tel:" + tel));
        mActivity.startActivity(intent);
    }

}

/*
 * Turns the JSON payment parameters from the server into a WeChat PayReq and sends it through the
 * given IWXAPI. The JSON keys are all lower case, and "package" fills packageValue.
 */
package com.fentador.jianyu.utils;

import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WxPayUtil {

    private static final String TAG = "WxPayUtil";

    /**
     * @param api       已注册的微信api
     * @param orderInfo 服务端下单返回的支付参数(JSON)
     */
    public static void wxPay(IWXAPI api, String orderInfo) {
        // getString throws JSONException for any missing key or malformed text, so an incomplete
        // order is only logged and no request is sent.
        try {
            JSONObject json = new JSONObject(orderInfo);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            api.sendReq(req);
        } catch (JSONException e) {
            Log.e(TAG, "微信支付参数解析失败: " + e.getMessage());
        }
    }
}

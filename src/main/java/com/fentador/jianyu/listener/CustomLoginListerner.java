/*
 * Turns a completed WeChat authorization into a signed, Base64-encoded user token and hands it to
 * the WebView's loginByWeixinCallBack function. Profile fields from the SDK map go into a
 * fixed-order query string, which is hashed with MD5 into a sign. The fields and the sign are then
 * packed into JSON, and the JSON is Base64-encoded. On known errors it shows a toast, and when
 * fetching the profile failed it deletes the stored authorization through
 * CustomRemoveLoginListerner.
 */
package com.fentador.jianyu.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.fentador.components.utils.SecretUtil;
import com.fentador.jianyu.utils.LoadingUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomLoginListerner implements UMAuthListener {

    private final String TAG = "CustomLoginListerner";
    private Context context;
    private WebView webView;
    private Dialog dialog;
    /**
     * Holds the token built by the latest onComplete; the callback posted to the WebView reads
     * this field when it runs.
     */
    String userToken;

    public CustomLoginListerner(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        LoadingUtils.closeDialog(dialog);
        String city = map.get("city");
        String country = map.get("country");
        String profileImageUrl = map.get("profile_image_url");
        String nickname = map.get("screen_name");
        String openId = map.get("openid");
        String province = map.get("province");
        String unionid = map.get("unionid");
        String genderStr = map.get("gender");
        // Gender text becomes a number: "男" gives 1, "女" gives 2, and anything else, null
        // included, gives 0.
        int gender = 0;
        if ("男".equals(genderStr)) {
            gender = 1;
        } else if ("女".equals(genderStr)) {
            gender = 2;
        } else {
            gender = 0;
        }

        // Whole seconds, truncated, so 12345678 ms becomes 12345; the signed string and the JSON
        // both use this one value.
        long timestamp = System.currentTimeMillis() / 1000;
        //拼接字符串
        StringBuilder builder = new StringBuilder();
        // Pairs are written as key=value joined by &, with keys in alphabetical order. The sign
        // covers exactly this text, so any key, order or value change here must be matched in the
        // JSON fields below.
        builder.append("city=");
        builder.append(city);
        builder.append("&country=");
        builder.append(country);
        builder.append("&createtime=");
        builder.append(timestamp);
        builder.append("&headimgurl=");
        builder.append(profileImageUrl);
        builder.append("&nickname=");
        builder.append(nickname);
        builder.append("&openid=");
        builder.append(openId);
        builder.append("&province=");
        builder.append(province);
        builder.append("&sex=");
        builder.append(gender);
        builder.append("&unionid=");
        builder.append(unionid);
        //进行 MD5 运算签名与传送Base64编码的参数
        String mdsSign = SecretUtil.getMD5(builder.toString());

        //拼接json
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city", city);
            jsonObject.put("country", country);
            jsonObject.put("createtime", timestamp);
            jsonObject.put("headimgurl", profileImageUrl);
            jsonObject.put("nickname", nickname);
            jsonObject.put("openid", openId);
            jsonObject.put("province", province);
            jsonObject.put("sex", gender);
            jsonObject.put("unionid", unionid);
            jsonObject.put("sign", mdsSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        userToken = SecretUtil.getBase64(jsonObject.toString());

        // The token is delivered only when openid is non-null and non-empty. webView.post queues
        // loadUrl on the thread that owns the WebView.
        if (!"".equals(openId) && null != openId) {
            webView.post(() -> {
                webView.loadUrl("javascript:loginByWeixinCallBack(" + JSONObject.quote(userToken) + ")");
            });
        }
    }


    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        Log.e(TAG, "登录出错" + i + ":" + throwable.getMessage());
        // Code 0 or a "not installed" message brings up the install toast. This check and the next
        // are independent, so one error can show both toasts.
        if (i == 0 || throwable.getMessage().contains("没有安装应用")) {
            Toast.makeText(context, "微信登录失败，没有安装微信", Toast.LENGTH_LONG).show();
        }
        if (i == 2 || throwable.getMessage().contains("获取用户资料失败")) {
            Toast.makeText(context, "获取用户信息失败，请重新尝试", Toast.LENGTH_LONG).show();
            //将微信 AccessToken 清除
            CustomRemoveLoginListerner listerner = new CustomRemoveLoginListerner(context, webView);
            // The cast needs the constructor's context to be an Activity, or a ClassCastException
            // is thrown here; deleteOauth reports back to the new listener.
            UMShareAPI.get(context).deleteOauth((Activity) context, SHARE_MEDIA.WEIXIN, listerner);
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
    }
}

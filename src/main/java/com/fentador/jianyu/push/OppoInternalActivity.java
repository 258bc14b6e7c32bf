/*
 * Handles the click on a notification as a short-lived activity. It reads the info, type and
 * menuname extras and packs them into one JSON string. It then passes that string to PushUtil's
 * click handler, tagged OPPO_PUSH, and finishes.
 */
package com.fentador.jianyu.push;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.constant.PushTypeEnum;

import org.json.JSONObject;

public class OppoInternalActivity extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("PushUtil","oppo手机onclicked......................");
        Bundle bundle = this.getIntent().getExtras();
        String info = bundle.getString("info");
        String type = bundle.getString("type");
        String menuname = bundle.getString("menuname");
        Log.e("PushUtil","info:" + info + " type:" + type);
        // A missing extra gives null, and putting null into JSONObject removes that key, so absent
        // values are left out of the string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info",info);
            jsonObject.put("type",type);
            jsonObject.put("menuname",menuname);

            String notifyIntentExtra = jsonObject.toString();
            PushUtil.getInstanceUtils().onNotificationMessageClicked((JyApplication) this.getApplication(),notifyIntentExtra, PushTypeEnum.OPPO_PUSH);

            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }




}

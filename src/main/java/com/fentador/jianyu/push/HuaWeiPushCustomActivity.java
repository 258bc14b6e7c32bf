/*
 * Opened when a Huawei notification is tapped; it cuts the payload out of the launch intent's URI,
 * reports it to PushUtil as a click, then finishes.
 */
package com.fentador.jianyu.push;

import android.app.Activity;
import android.content.Intent;

import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.constant.PushTypeEnum;

/**
 * 华为推送点击中转页
 */
public class HuaWeiPushCustomActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // 获取消息
        Intent intent = getIntent();
        // The payload is the text between "huawei?data=" (12 characters, hence + 12) and
        // "#Intent;", so "…huawei?data=abc#Intent;…" yields "abc".
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 将intent转化为URI
        String uri = intent.toUri(Intent.URI_INTENT_SCHEME);
        // 截取出真实传递的消息
        String data = uri.substring(uri.indexOf("huawei?data=") + 12, uri.indexOf("#Intent;"));
        // 获取Application的实例
        JyApplication jyApplication = (JyApplication) getApplication();
        // 交由PushUtil进行消息分发处理
        PushUtil.getInstanceUtils().onNotificationMessageClicked(jyApplication, data, PushTypeEnum.HUA_WEI_PUSH);
        finish();
    }

}

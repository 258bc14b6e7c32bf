/*
 * Receives WeChat SDK callbacks in this activity. Each intent that starts or reaches it is passed
 * to the SDK, which calls back onResp. A payment response is rebroadcast inside the app with its
 * error code, and the activity closes after any response.
 */
package com.fentador.jianyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：把结果(errCode)广播给MainActivity的PayReceiver
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    public static final String ACTION_PAY_RESULT = "com.fentador.jianyu.PAY_RESULT";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent returns false when the intent carries nothing the SDK can handle; the
        // activity then closes at once instead of staying open with no callback coming.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent when an already running instance
        // is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp: " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(ACTION_PAY_RESULT);
            // setPackage limits the broadcast to receivers in this app, and the error code travels
            // under the "pay" extra.
            intent.setPackage(getPackageName());
            intent.putExtra("pay", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}

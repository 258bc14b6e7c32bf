/* Stand-in for the WeChat open SDK's WXAPIFactory: WeChat is not installed here, so requests are not sent
   (unpaid); a pay answer carried in an intent's extras is handed to the handler. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    /** Intent extras of WeChat's answer. */
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(appId);
    }

    private static class LocalWXAPI implements IWXAPI {

        private String appId;

        LocalWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        /** Nothing here to take the request: never sent. */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        /** Hands a pay answer found in the intent's extras to handler.onResp; false when there is none. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
            if (type != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp(intent.getIntExtra(EXTRA_ERR_CODE, 0), intent.getStringExtra(EXTRA_ERR_STR));
            handler.onResp(resp);
            return true;
        }
    }
}

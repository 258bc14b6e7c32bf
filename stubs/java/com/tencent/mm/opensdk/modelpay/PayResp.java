/* Stand-in for the WeChat open SDK's PayResp: the answer to a payment. */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public PayResp(int errCode, String errStr) {
        this.errCode = errCode;
        this.errStr = errStr;
    }

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}

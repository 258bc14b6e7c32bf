/* Stand-in for the WeChat open SDK's BaseResp: WeChat's answer, with its error code and text. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    /** @return the command type (ConstantsAPI) this answers */
    public abstract int getType();
}

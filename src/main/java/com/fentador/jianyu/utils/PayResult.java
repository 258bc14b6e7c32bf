/*
 * Wraps the map returned by an Alipay payment call, keeping only its "resultStatus" and "result"
 * entries; a missing key leaves that field null.
 */
package com.fentador.jianyu.utils;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * 9000 成功, 6001 取消, 其它失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

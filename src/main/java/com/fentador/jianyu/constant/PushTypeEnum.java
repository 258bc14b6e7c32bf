package com.fentador.jianyu.constant;

/**
 * 推送通道类型
 * code 随 ON_PUSH_TOKEN_RECEIVED_SUCCESSFUL 消息传给 MainHandler, 再由 EnumUtil.getByCode 取回
 */
public enum PushTypeEnum {

    /**
     * 自建 gRPC 推送
     */
    GPUSH(1),

    /**
     * 华为推送
     */
    HUA_WEI_PUSH(2),

    /**
     * OPPO 推送
     */
    OPPO_PUSH(3);

    private final int code;

    PushTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

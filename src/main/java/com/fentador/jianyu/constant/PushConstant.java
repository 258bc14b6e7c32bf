/*
 * Process-wide push state. PUSH_GRPC and OTHER_PUSH_TOKEN are mutable and start null, while
 * thisPhone is built once by AppUtil.buildThisPhone() when PushConstant is first loaded.
 */
package com.fentador.jianyu.constant;

import com.fentador.jianyu.push.MyPhone;
import com.fentador.jianyu.utils.AppUtil;

public class PushConstant {

    /**
     * Never initialized here, so it reads null until assigned.
     */
    public static String PUSH_GRPC;



    //需要调用的推送token
    public static String OTHER_PUSH_TOKEN;



    /**
     * 当前手机信息 - 编码
     */
    public static MyPhone thisPhone = AppUtil.buildThisPhone();



    /**
     * 华为手机
     */
    public static final String PHONE_BRAND_HUAWEI = "huawei";



    /**
     * 小米手机
     */
    public static final String PHONE_BRAND_XIAOMI = "xiaomi";



    /**
     * oppo
     */
    public static final String PHONE_BRAND_OPPO = "oppo";



    /**
     * vivo
     */
    public static final String PHONE_BRAND_VIVO = "vivo";
}

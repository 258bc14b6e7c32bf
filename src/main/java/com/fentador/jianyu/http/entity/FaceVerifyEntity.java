/*
 * Reply to faceVerify: a message, plus the sign, order code, nonce and user id.
 */
package com.fentador.jianyu.http.entity;

public class FaceVerifyEntity {

    public String   msg;
    public FaceObj data;

    public static class FaceObj {
        public String       sign;
        public String       order_code;
        public String       nonceStr;
        public String       userid;
    }
}

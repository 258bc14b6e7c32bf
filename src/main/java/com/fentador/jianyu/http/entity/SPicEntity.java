/*
 * Reply to getSplashPic, whose data holds the picture URL and the long modify_date that the
 * request also sends.
 */
package com.fentador.jianyu.http.entity;

public class SPicEntity {

    public int error_code;
    public Spic data;
    public String error_msg;

    public static class Spic {
        public long modify_date;
        public String url;

        @Override
        public String toString() {
            return "Spic{" +
                    "modify_date=" + modify_date +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}

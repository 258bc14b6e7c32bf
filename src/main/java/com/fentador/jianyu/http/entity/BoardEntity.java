/*
 * Reply to the share-info request: an error code and message, plus a Board whose six string fields
 * map from JSON by name.
 */
package com.fentador.jianyu.http.entity;

public class BoardEntity {

    public int error_code;
    public Board data;
    public String error_msg;

    public static class Board {
        /**
         * Prints only Board's six fields, under the label BoardEntity.
         */
        @Override
        public String toString() {
            return "BoardEntity{" +
                    "appUrl='" + appUrl + '\'' +
                    ", bottomTxt='" + bottomTxt + '\'' +
                    ", butTxt='" + butTxt + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", subTitle='" + subTitle + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }

        public String appUrl;
        public String bottomTxt;
        public String butTxt;
        public String imgUrl;
        public String subTitle;
        public String title;
    }
}

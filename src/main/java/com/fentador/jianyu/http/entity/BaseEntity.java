/*
 * Common Gson-mapped reply. The JSON key err maps to error, and the other fields map by their own
 * names. toString leaves out both push fields.
 */
package com.fentador.jianyu.http.entity;

import com.google.gson.annotations.SerializedName;

public class BaseEntity {

    @SerializedName("err")
    public int           error;
    public boolean flag;
    public String  msg;
    public String  url;
    public String  pushGrpcServer ;
    public int  pushGrpcHeartBeat  ;


    @Override
    public String toString() {
        return "BaseEntity{" +
                "error=" + error +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

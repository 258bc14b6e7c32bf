/*
 * Holds the fields of an error report, set one by one through setters. There are no getters, so
 * other code reads the values only through toString or a reflection-based serializer such as Gson.
 */
package com.fentador.jianyu.http.entity;

public class ErrorObj {

    private String phoneType;
    private String appVersion;
    private String detail;
    private String token;
    /**
     * operTime and reqTime are boxed Long, so they stay null until set, and toString then prints
     * null.
     */
    private Long operTime;
    private Long reqTime;

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOperTime(Long operTime) {
        this.operTime = operTime;
    }

    public void setReqTime(Long reqTime) {
        this.reqTime = reqTime;
    }

    /**
     * Quotes operTime but not reqTime.
     */
    @Override
    public String toString() {
        return "ErrorObj{" +
                "phoneType='" + phoneType + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", detail='" + detail + '\'' +
                ", token='" + token + '\'' +
                ", operTime='" + operTime + '\'' +
                ", reqTime=" + reqTime +
                '}';
    }
}

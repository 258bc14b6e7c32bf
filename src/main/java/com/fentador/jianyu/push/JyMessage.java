/*
 * Holder for one parsed push message. The constructor takes all thirteen fields in order, and the
 * getters expose the seven fields that PushUtil reads: title, url, type, user id, menu name,
 * red-dot flag and message id.
 */
package com.fentador.jianyu.push;

/**
 * 推送消息实体
 */
public class JyMessage {

    private String title;
    private String content;
    private String url;
    private String type;
    private int status;
    /**
     * 收到消息的时间(秒)
     */
    private int time;
    private String userId;
    private String descript;
    private String extend;
    /**
     * pushTime is a string, unlike time, which holds seconds as an int.
     */
    private String pushTime;
    /**
     * 消息对应的菜单(search, subscribe, message, box, me ...)
     */
    private String menuName;
    /**
     * 是否显示小红点: "1" 显示
     */
    private String redDot;
    private String msgId;

    /**
     * Argument order matters: status and time are the only ints, and the other eleven arguments
     * are strings that can be swapped without any error.
     */
    public JyMessage(String title, String content, String url, String type, int status, int time,
                     String userId, String descript, String extend, String pushTime,
                     String menuName, String redDot, String msgId) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.type = type;
        this.status = status;
        this.time = time;
        this.userId = userId;
        this.descript = descript;
        this.extend = extend;
        this.pushTime = pushTime;
        this.menuName = menuName;
        this.redDot = redDot;
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getRedDot() {
        return redDot;
    }

    public String getMsgId() {
        return msgId;
    }
}

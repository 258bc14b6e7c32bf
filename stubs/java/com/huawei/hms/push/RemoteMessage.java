/* Stand-in for Huawei push (HMS) RemoteMessage: a push message; toString() is its data (a JSON string), which the app parses. */
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;

    /** A data-only message. */
    public RemoteMessage(String data) {
        this.data = data;
    }

    /** @return the notification part: none, a data-only message carries none */
    public Notification getNotification() {
        return null;
    }

    /** @return the message's data string */
    @Override
    public String toString() {
        return data == null ? "" : data;
    }

    /** The notification part of a message. */
    public static class Notification {
    }
}

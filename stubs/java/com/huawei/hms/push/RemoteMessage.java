/* Stand-in for Huawei push (HMS) RemoteMessage: a push message; toString() is its data (a JSON string), which the app parses. */
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;
    private final Notification notification;

    /** A data-only message. */
    public RemoteMessage(String data) {
        this(data, null);
    }

    public RemoteMessage(String data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /** @return the notification part, or null for a data-only message */
    public Notification getNotification() {
        return notification;
    }

    /** @return the message's data string */
    @Override
    public String toString() {
        return data == null ? "" : data;
    }

    /** The notification part of a message: title and body. */
    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Notification{title=" + title + ", body=" + body + "}";
        }
    }
}

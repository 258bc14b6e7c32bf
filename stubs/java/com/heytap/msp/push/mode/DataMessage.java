/* Stand-in for OPPO push (HeyTap MSP) DataMessage: a pass-through message's content. */
package com.heytap.msp.push.mode;

public class DataMessage {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

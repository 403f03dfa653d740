// Stand-in for Xiaomi MiPush's message: its id and content (the payload).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Unlike MiPush's class, this one holds no title, description or extras.
 */
public class MiPushMessage implements Serializable {
    private String messageId;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

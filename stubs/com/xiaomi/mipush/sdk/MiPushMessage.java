/*
 * Stand-in for Xiaomi push's MiPushMessage (served by no registry): a pushed message, with the
 * topic or alias it was sent to and its content text.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String topic;
    private final String alias;
    private final String content;

    public MiPushMessage(String topic, String alias, String content) {
        this.topic = topic;
        this.alias = alias;
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getContent() {
        return content;
    }
}

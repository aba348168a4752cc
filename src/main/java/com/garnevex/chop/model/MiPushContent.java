/*
 * Holds the fields of one push message payload as strings. Every field can be set, but only file
 * and type can be read back here, so the other values are stored without this class exposing them.
 */
package com.garnevex.chop.model;

/**
 * 小米推送消息内容, read from the push payload.
 */
public class MiPushContent {
    private String createTimeStamp;
    private String duration;
    /**
     * Null until setFile is called.
     */
    private String file;
    private String message;
    private String messageType;
    private String receiver;
    private String sender;
    private String senderName;
    private String title;
    /**
     * Read through getType; nothing here checks its value, so a null or unknown type passes
     * through unchanged.
     */
    private String type;//消息类型

    public MiPushContent() {
    }

    public void setCreateTimeStamp(String createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}

/*
 * Holds the message text as a String; a count stored there must be parsed by whoever reads it.
 */
package com.prirator.mm.entity;

/**
 * 未读消息数查询返回的消息，msgContent为未读条数
 */
public class MessageInfo {

    private String msgContent;

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}

/*
 * Wraps the returned messages in body, which stays null until set.
 */
package com.prirator.mm.entity;

import java.util.List;

/**
 * 未读消息数查询返回的实体
 */
public class MessageInfoResult {

    private List<MessageInfo> body;

    public List<MessageInfo> getBody() {
        return body;
    }

    public void setBody(List<MessageInfo> body) {
        this.body = body;
    }
}

/*
 * Wrapper whose body is untyped Object; T is used by no member, so callers convert body
 * themselves.
 */
package com.prirator.mm.entity.hosdata;

/**
 * 返回的实体 {body:...}，body为列表或单个对象，由JsonUtil.parseBody解析
 */
public class DataRspReceiver<T> {

    private Object body;

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}

/*
 * Generic wrapper for a typed list under body; the list is null until set.
 */
package com.prirator.mm.entity.hosdata;

import java.util.List;

/**
 * 列表数据返回的实体 {body:[...]}
 */
public class DataReceiver<T> {

    private List<T> body;

    public List<T> getBody() {
        return body;
    }

    public void setBody(List<T> body) {
        this.body = body;
    }
}

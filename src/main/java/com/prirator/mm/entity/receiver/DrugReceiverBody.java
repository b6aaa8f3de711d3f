/*
 * Wraps a response whose body is a single Drug; the body is null until setBody is called.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.Drug;

/**
 * 保存药品后返回的实体
 */
public class DrugReceiverBody {

    private Drug body;

    public Drug getBody() {
        return body;
    }

    public void setBody(Drug body) {
        this.body = body;
    }
}

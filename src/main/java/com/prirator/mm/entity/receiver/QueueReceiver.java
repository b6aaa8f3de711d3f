/*
 * Wraps a response whose body is a list of QueueItem entries; the body stays null until set, so
 * callers check it.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.QueueItem;
import java.util.ArrayList;

/**
 * 科室排队信息返回的实体
 */
public class QueueReceiver {

    private ArrayList<QueueItem> body;

    public ArrayList<QueueItem> getBody() {
        return body;
    }

    public void setBody(ArrayList<QueueItem> body) {
        this.body = body;
    }
}

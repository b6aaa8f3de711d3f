/*
 * Wraps a response whose body is a list of Reservation records; the body stays null until set, so
 * callers check first.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.Reservation;
import java.util.ArrayList;

/**
 * 挂号预约记录返回的实体
 */
public class ReservationReceiver {

    private ArrayList<Reservation> body;

    public ArrayList<Reservation> getBody() {
        return body;
    }

    public void setBody(ArrayList<Reservation> body) {
        this.body = body;
    }
}

/*
 * Wraps a response body that lists MyFavorite entries; getBody returns null until setBody is
 * called, so callers check first.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.MyFavorite;
import java.util.ArrayList;

/**
 * 收藏医生列表返回的实体
 */
public class MyFavoriteReceiver {

    private ArrayList<MyFavorite> body;

    public ArrayList<MyFavorite> getBody() {
        return body;
    }

    public void setBody(ArrayList<MyFavorite> body) {
        this.body = body;
    }
}

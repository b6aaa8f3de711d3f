/*
 * Sends an ApiRequest with a target class and a ResponseCallback, uploads to a URL through an
 * xUtils RequestCallBack, and hands out new HttpRequester objects.
 */
package com.prirator.mm.eventdispatch.api;

import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.HttpRequester;
import com.prirator.mm.net.ResponseCallback;
import com.lidroid.xutils.http.callback.RequestCallBack;

public interface RequestSender {
    void send(ApiRequests.ApiRequest request, Class target, ResponseCallback callback);

    void upload(String url, RequestCallBack handler);

    HttpRequester newRequest();
}

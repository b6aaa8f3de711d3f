package com.prirator.mm.eventdispatch.api;

import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.HttpRequester;
import com.prirator.mm.net.ResponseCallback;

/**
 * Sends a request; the response body is parsed into target before the callback gets it.
 */
public interface RequestSender {
    void send(ApiRequests.ApiRequest request, Class target, ResponseCallback callback);

    void upload(String url, com.lidroid.xutils.http.a.d handler);

    HttpRequester newRequest();
}

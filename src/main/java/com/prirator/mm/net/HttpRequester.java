/*
 * Wraps one HttpUtils client, configured once in the constructor, and sends GET or POST requests
 * through it. Only the handler of the most recent request is kept.
 */
package com.prirator.mm.net;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;

public class HttpRequester {
    private HttpUtils httpClient;
    private HttpHandler<String> handler;
    
    public HttpRequester(Context context) {
        httpClient = new HttpUtils();
        httpClient.c(10);
        httpClient.a(0L);
        httpClient.b(0);
        httpClient.a("UTF-8");
        httpClient.a(60 * 1000);
    }
    
    /**
     * 添加一个http GET请求.
     * @param url  请求的地址
     * @param callback  请求的回调响应处理
     */
    public void get(String url, RequestCallBack<String> callback) {
        Log.d("aaa", "请求url:" + url);
        RequestParams params = new RequestParams("UTF-8");
        params.b("application/x-www-form-urlencoded;charset=utf-8");
        // Overwrites handler, so getHandler returns only the latest request's handler, GET or
        // POST.
        handler = httpClient.send(HttpRequest.HttpMethod.GET, url, params, callback);
    }
    
    /**
     * 添加一个http POST请求.
     * @param url  请求的地址
     * @param params  请求的参数
     * @param callback  请求的回调响应处理
     */
    public void post(String url, RequestParams params, HttpEventHandler.ResponseCallback callback) {
        // Unlike get, the caller supplies the RequestParams, and the callback is an
        // HttpEventHandler.ResponseCallback.
        handler = httpClient.send(HttpRequest.HttpMethod.POST, url, params, callback);
    }
    
    public HttpHandler<String> getHandler() {
        return handler;
    }
}

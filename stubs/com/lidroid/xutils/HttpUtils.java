// Stand-in for xUtils' HttpUtils: keeps the client settings and sends each request on its thread pool
// through an HttpHandler (java.net.HttpURLConnection).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private int threadPoolSize = 3;
    private long defaultCacheExpiry;
    private int retryCount;
    private String responseCharset = "UTF-8";
    private int timeout = 15 * 1000;
    private ExecutorService executor;

    public HttpUtils() {
    }

    /** Size of the request thread pool. */
    public void c(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /** Default cache expiry of GET responses; recorded, nothing is cached. */
    public void a(long defaultCacheExpiry) {
        this.defaultCacheExpiry = defaultCacheExpiry;
    }

    /** Retry count; recorded, requests are not retried. */
    public void b(int retryCount) {
        this.retryCount = retryCount;
    }

    /** Charset the response text is read with. */
    public void a(String responseCharset) {
        this.responseCharset = responseCharset;
    }

    /** Connect and read timeout, in milliseconds. */
    public void a(int timeout) {
        this.timeout = timeout;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, responseCharset, timeout);
        executor().execute(handler);
        return handler;
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }
}

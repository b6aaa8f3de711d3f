// Stand-in for xUtils' HttpHandler: runs one request with HttpURLConnection on a pool thread and hands
// the outcome to the RequestCallBack on the main thread; cancel() stops it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final String charset;
    private final int timeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack, String charset, int timeout) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.charset = charset;
        this.timeout = timeout;
    }

    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onCancelled();
                }
            }
        });
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            final String text = request();
            final long length = text.length();
            deliver(new Runnable() {
                @Override
                public void run() {
                    // onLoading is called once, after the whole body has been read, with the
                    // text's char count as both total and current. xUtils reports progress as the
                    // bytes arrive.
                    callBack.onLoading(length, length, false);
                }
            });
            deliver(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // The body is always passed as a String, whatever T is, so a request meant to
                    // download to a file still gets text here.
                    callBack.onSuccess(new ResponseInfo<T>((T) text));
                }
            });
        } catch (final HttpException e) {
            failed(e, e.getMessage());
        } catch (final IOException e) {
            failed(new HttpException(e), e.getMessage());
        } finally {
            connection = null;
        }
    }

    private String request() throws IOException, HttpException {
        String target = url;
        boolean post = method == HttpRequest.HttpMethod.POST;
        if (!post && params != null) {
            String query = params.encodedFields();
            if (query.length() > 0) {
                target += (target.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        connection = conn;
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        if (params != null) {
            params.writeTo(conn, post);
        }
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String text = "";
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            text = out.toString(charset);
        }
        conn.disconnect();
        if (code >= 300) {
            throw new HttpException(code + " " + conn.getResponseMessage());
        }
        return text;
    }

    private void failed(final HttpException e, final String msg) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    /** Runs r on the main thread unless the request was cancelled in between. */
    private void deliver(final Runnable r) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}

/*
 * Sends API requests through one shared HttpRequester and turns the encrypted replies into typed
 * objects for a listener. send posts the request with a ResponseCallback that decrypts the body
 * and parses it as a Response envelope. For codes 0, 1 and 2 it then parses the payload into the
 * caller's class before calling the listener, and an unparsable envelope goes to onFailure
 * instead. After each successful delivery the optional ChangeNotifier alerts its observers.
 */
package com.prirator.mm.eventdispatch.impl;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.AesCipher;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.Response;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.event.base.HandlerBroadcaster;
import com.prirator.mm.net.HttpRequester;
import com.prirator.mm.net.ApiRequests.ApiRequest;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Observable;

public class HttpEventHandler extends HandlerBroadcaster implements RequestSender {

    private HttpRequester httpClient;

    public HttpEventHandler(Context context) {
        this.httpClient = new HttpRequester(context);
    }

    /**
     * Issues a GET on the shared client with the caller's callback as given, so no decryption or
     * parsing is applied.
     */
    @Override
    public void upload(String url, RequestCallBack responseHandler) {
        httpClient.get(url, responseHandler);
    }


    @Override
    public void send(ApiRequest request, Class valueType, final com.prirator.mm.net.ResponseCallback listener) {
        httpClient.post(request.getUrl(), request, new ResponseCallback(valueType, listener));
    }


    /**
     * Optional; when set, it is notified after each reply passed to the listener through
     * onSuccess.
     */
    public ChangeNotifier notifier = null;

    public class ChangeNotifier extends Observable {
        /**
         * setChanged must come first, because Observable.notifyObservers does nothing unless the
         * changed flag is set.
         */
        public void notifyChanged() {
            setChanged();
            notifyObservers();
        }
    }


    /**
     * Returns the same client that send and upload use, not a new one.
     */
    @Override
    public HttpRequester newRequest() {
        return httpClient;
    }

    private void logUrl(String message) {
        Log.i("url", message);
    }


    public class ResponseCallback<T> extends RequestCallBack<T> {

        private com.prirator.mm.net.ResponseCallback listener;
        private String tag;
        private Class valueType;

        public ResponseCallback(Class valueType, com.prirator.mm.net.ResponseCallback listener) {
            this.listener = listener;
            this.valueType = valueType;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onSuccess(ResponseInfo<T> responseInfo) {

            // Decryption happens before anything else, so every reply on this path must be text
            // that AesCipher.decrypt accepts.
            String response = AesCipher.decrypt(responseInfo.result.toString());

            logUrl("onSuccess=" + response);

            Response rsp = null;
            // With no listener, the reply is decrypted and logged but otherwise dropped, and
            // onFailure is not called.
            if (listener != null) {


                try {
                    rsp = JSON.parseObject(response, Response.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A reply that fails to parse as a Response is reported as a failure with an empty
                // message.
                if (rsp == null) {

                    this.onFailure(new HttpException(), "");
                } else {

                    Object obj = null;
                    // Only codes 0, 1 and 2 carry a payload; for any other code obj stays null and
                    // the listener gets null along with the code and message.
                    if (rsp.getRspCode() == 1 ||
                            rsp.getRspCode() == 0 ||
                            rsp.getRspCode() == 2) {

                        Object data = "";
                        if (rsp.getRspData() == null) {
                            data = "";
                        } else {
                            data = rsp.getRspData();
                        }

                        try {
                            obj = JSON.parseObject(data.toString(), valueType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // If the payload is missing or does not parse, a default instance is
                        // created in its place; this needs an accessible no-argument constructor
                        // on valueType, and obj stays null if creation fails.
                        if (obj == null) {
                            logUrl("obj null, valueType.newInstance()");
                            try {
                                obj = valueType.newInstance();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    if (!StringUtils.isEmpty(tag)) {
                    }

                    if (rsp.getOprTime() != null) {
                        listener.setMessage(rsp.getOprTime());
                    }
                    listener.onSuccess(HttpEventHandler.this, obj, rsp.getRspCode(), rsp.getRspMsg());

                    if (notifier != null) {
                        notifier.notifyChanged();
                    }
                }
            }


        }

        @Override
        public void onStart() {

        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Cancelling also dismisses the application's loading indicator.
            MmApplication.getInstance().dismissLoading();
            logUrl("http req cancelled");
        }


        @Override
        public void onFailure(HttpException e, String s) {
            logUrl("onFailure = " + s);

            if (listener != null) {
                // Exceptions thrown by the listener are caught and printed so they do not escape
                // into the HTTP callback.
                try {
                    listener.onFailure(e, s);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}

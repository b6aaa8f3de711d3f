package com.prirator.mm.net;

import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.lidroid.xutils.exception.HttpException;

/**
 * Base for request callbacks; message holds text that the request path may set.
 */
public abstract class ResponseCallback {
    private String message = "";
    
    private String tag = "";
    
    /**
     * 请求结束时所得的数据.
     * @param eventHandler 处理请求的对象
     * @param data
     * @param code
     * @param msg
     */
    public abstract void onSuccess(HttpEventHandler eventHandler, Object data, int code, String msg);
    
    /**
     * 请求失败时的回调.
     * @param e
     * @param msg
     */
    public abstract void onFailure(HttpException e, String msg);
    
    /**
     * get message
     * @return
     */
    public String getMessage() {
        return this.message;
    }
    
    /**
     * set message
     * @param msg
     */
    public void setMessage(String msg) {
        // Null or empty input both become "", so getMessage never returns null.
        this.message = (msg == null || "".equalsIgnoreCase(msg)) ? "" : msg;
    }
    
 
}

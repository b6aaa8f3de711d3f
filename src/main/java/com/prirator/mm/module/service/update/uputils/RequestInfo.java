/*
 * Holds a URL and a method string as a mutable pair. The no-argument constructor leaves both
 * fields null until their setters are called.
 */
package com.prirator.mm.module.service.update.uputils;

public class RequestInfo {
    private String url;
    private String method;

    public RequestInfo(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public RequestInfo() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}

// Stand-in for xUtils' ResponseInfo: carries the response body text as result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}

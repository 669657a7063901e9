package com.milanix.android.asukaandroid.http;

/**
 * A successful response: result is the body.
 */
public class ResponseInfo<T> {
    /**
     * For HttpUtils.send, always the response body as a String.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}

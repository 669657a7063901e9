package com.milanix.android.asukaandroid.http.client;

/**
 * Holds the HTTP methods HttpUtils.send takes.
 */
public class HttpRequest {
    public enum HttpMethod {
        /**
         * HttpUtils sends POST with a form body and any other value without a body.
         */
        POST, GET, DELETE
    }
}

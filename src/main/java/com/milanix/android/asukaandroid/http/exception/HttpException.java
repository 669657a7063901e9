package com.milanix.android.asukaandroid.http.exception;

/**
 * A request that failed: no connection, a timeout, or a status other than 2xx.
 */
public class HttpException extends Exception {
    /**
     * cause is null when the failure is a non-2xx status.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}

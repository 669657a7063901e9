/*
 * Holds the four strings of a server reply, each with a plain getter and setter.
 */
package com.ralrarix.android.VientianeSpace.base;

/**
 * The server's envelope. error_code is "0000" on success; common_header and response_param keep
 * the JSON text of their objects.
 */
public class BaseResultModel {
    /**
     * "0000" marks success. Any other value pairs with error_message.
     */
    private String error_code;
    private String error_message;
    /**
     * Callers must parse this JSON text themselves to reach the payload fields.
     */
    private String response_param;
    private String common_header;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getResponse_param() {
        return response_param;
    }

    public void setResponse_param(String response_param) {
        this.response_param = response_param;
    }

    public String getCommon_header() {
        return common_header;
    }

    public void setCommon_header(String common_header) {
        this.common_header = common_header;
    }
}

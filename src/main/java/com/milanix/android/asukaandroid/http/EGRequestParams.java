package com.milanix.android.asukaandroid.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they were added. HttpUtils sends them as the form body of a
 * POST, and as the query string of a GET or DELETE.
 */
public class EGRequestParams {
    private final List<NameValuePair> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        // Duplicate names are kept and all sent. A null value is allowed, but HttpUtils leaves it
        // out.
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * The live list: callers may read it and clear it in place.
     */
    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }
}

package com.milanix.android.asukaandroid.http.callback;

import com.milanix.android.asukaandroid.http.ResponseInfo;
import com.milanix.android.asukaandroid.http.exception.HttpException;

/**
 * Callbacks of HttpUtils.send, all on the main thread: onStart first, then onSuccess for a 2xx
 * response or onFailure for a network error or another status.
 */
public abstract class RequestCallBack<T> {
    /**
     * Runs before the request starts; the default does nothing.
     */
    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * msg equals error.getMessage() and may be null.
     */
    public abstract void onFailure(HttpException error, String msg);
}

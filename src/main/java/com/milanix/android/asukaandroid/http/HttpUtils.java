package com.milanix.android.asukaandroid.http;

import android.os.Handler;
import android.os.Looper;

import com.milanix.android.asukaandroid.http.callback.RequestCallBack;
import com.milanix.android.asukaandroid.http.client.HttpRequest;
import com.milanix.android.asukaandroid.http.exception.HttpException;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests on OkHttp with one timeout for connect, read and write. A POST carries the
 * parameters as a form body; a GET or DELETE carries them in the query string. The callbacks run
 * on the main thread.
 */
public class HttpUtils {
    private final OkHttpClient client;

    /**
     * One value in milliseconds for all three timeouts. In OkHttp, 0 means no timeout.
     */
    public HttpUtils(int timeoutMs) {
        client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, EGRequestParams params,
                         final RequestCallBack<T> callBack) {
        Request.Builder request = new Request.Builder();
        if (method == HttpRequest.HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair nv : params.getBodyParams()) {
                if (nv.getValue() != null) {                               // null: left out, as a missing parameter
                    form.add(nv.getName(), nv.getValue());
                }
            }
            request.url(url).post(form.build());
        } else {
            // A malformed url throws here, on the caller's thread, before onStart is posted.
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (NameValuePair nv : params.getBodyParams()) {
                if (nv.getValue() != null) {
                    // Appended after any query the url already has.
                    query.addQueryParameter(nv.getName(), nv.getValue());
                }
            }
            // GET and DELETE go without a body, under the enum name as the method.
            request.url(query.build()).method(method.name(), null);
        }
        // Everything is posted to the main looper in order, so onStart is queued before any result
        // can be.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callBack, new HttpException(e.getMessage(), e));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // The whole body is read into memory, also for error statuses. string() closes
                    // the response.
                    body = response.body().string();
                } catch (IOException e) {
                    fail(main, callBack, new HttpException(e.getMessage(), e));
                    return;
                }
                if (!response.isSuccessful()) {
                    // The body is dropped; the message reads like "404 Not Found".
                    fail(main, callBack, new HttpException(response.code() + " " + response.message(), null));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unchecked: the result is always a String, so T must be String.
                        callBack.onSuccess(new ResponseInfo<>((T) body));
                    }
                });
            }
        });
    }

    private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // msg equals the exception message, which can be null for a network error.
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}

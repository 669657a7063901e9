/*
 * Sends the app's requests to its server and reports each reply to an Ok listener, showing an
 * in-app update prompt when the reply's common header asks for one. Five methods share one
 * HttpUtils client and send form parameters, adding Authorization and ver each time; post2 instead
 * sends a JSON body through OkHttp and posts its UI work to the shared handler. Each reply is
 * parsed as a BaseResultModel, its common_header is checked for an update, and then error code
 * "0000" leads to success. complete follows, though some failure paths skip both callbacks. The
 * static dialog field is shared state: while the update dialog is showing, every later reply only
 * closes loading. upFile stores an image in OSS and blocks its calling thread until the upload
 * ends.
 */
package com.ralrarix.android.VientianeSpace.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.http.HttpUtils;
import com.milanix.android.asukaandroid.http.ResponseInfo;
import com.milanix.android.asukaandroid.http.callback.RequestCallBack;
import com.milanix.android.asukaandroid.http.client.HttpRequest;
import com.milanix.android.asukaandroid.http.exception.HttpException;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.base.BaseResultModel;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.UpdatePreferencesUtil;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;

public class HttpHelper {
    /**
     * One client shared by post, postNoProcess, get, delete and postSpecial; each call sends
     * through it with its own callback.
     */
    static HttpUtils httpUtils = new HttpUtils(20000);

    /**
     * The update dialog last built by showDialog; it is never reset to null. Every response
     * handler checks it first: while it is showing, the handler closes loading and returns without
     * calling success or complete, so callers get no callback for replies that arrive during the
     * prompt.
     */
    public static Dialog dialog;

    /**
     * Sends params as a JSON body with a new OkHttpClient per call and the token in an
     * Authorization header. Unlike the form methods, the OkHttp callbacks run on a worker thread,
     * so the UI steps are posted to handler while ok.success and ok.complete are called directly
     * on that worker thread.
     */
    public static void post2(final MilanixActivity context, String requst, JSONObject params, final Ok ok) {
        try {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            MediaType json = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(json, params.toString());
            // There is no null check here: if no user or no common_header is stored, this
            // dereference throws and the catch block below closes loading and warns, without
            // calling ok.
            JSONObject user = PreferencesUtil.getInstatnce(context).getUser().getJSONObject("common_header");
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(requst)
                    .addHeader("Authorization", " Bearer " + user.getString("token"))
                    .build();
            if (context != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            // enqueue returns at once and the method ends; the outcome arrives only through the
            // callbacks below.
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a transport failure complete gets an empty string, so a caller cannot
                    // tell this failure from a success by the argument alone; success is not
                    // called.
                    ok.complete("");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            context.showWarning(context.getString(R.string.json_decode_err_hint));
                            context.dissmisLoging();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body and can be called only once, so the text is
                    // kept in res for logging and parsing.
                    String res = response.body().string();
                    LogUtil.e(res);
                    // While an update prompt is up the reply is dropped and ok gets no callback.
                    if (dialog != null && dialog.isShowing()) {
                        context.dissmisLoging();
                        return;
                    }
                    // As in post, a malformed body warns and closes loading without calling
                    // complete.
                    BaseResultModel result;
                    try {
                        result = JSON.parseObject(res, BaseResultModel.class);
                    } catch (JSONException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                context.showWarning(context.getString(R.string.json_decode_err_hint));
                                context.dissmisLoging();
                            }
                        });
                        return;
                    }
                    // common_header arrives as a JSON string inside the result and is parsed a
                    // second time; when it parses to null, the update check is skipped.
                    final JSONObject common_header_object = JSON.parseObject(result.getCommon_header());
                    if (common_header_object != null) {
                        final String updateFlag = common_header_object.getString("update_flg");
                        String force_update_android = common_header_object.getString("force_update_android");
                        // A prompt needs force_update_android to be non-empty and not "0", and
                        // then update_flg "2" or the stored update flag. For example, force "1"
                        // with flag "1" and the stored flag false shows nothing, while flag "2"
                        // shows a prompt with no cancel button.
                        if (!StringUtils.isEmpty(force_update_android) && !"0".equals(force_update_android)) {
                            if ("2".equals(updateFlag) || UpdatePreferencesUtil.getInstatnce(context).getIsUpdate()) {
                                // This runs on the OkHttp worker thread, so the AlertDialog is
                                // built on the handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog(context, updateFlag, common_header_object.getString("alert_message"),
                                                common_header_object.getString("link_android"));
                                    }
                                });
                            }
                        }
                    }
                    // "0000" is the only success code: success gets response_param, and any other
                    // code goes to RequestResult.error. complete("") follows in both cases, after
                    // success.
                    String error_code = result.getError_code();
                    if ("0000".equals(error_code)) {
                        ok.success(result.getResponse_param());
                    } else {
                        RequestResult.error(context, error_code, result.getError_message());
                    }
                    ok.complete("");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            context.dissmisLoging();
                        }
                    });
                    // Reached only when the callbacks above return normally.
                    response.body().close();
                }
            });

        } catch (Exception e) {
            // This catch covers only building and enqueuing the request; exceptions inside the
            // OkHttp callbacks are not caught here.
            LogUtil.e(e.getMessage());
            // Writes the trace of e and then each cause in its chain into one string so the log
            // holds the full chain in one entry.
            StringBuffer buffer = new StringBuffer();
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Throwable cause = e.getCause();
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }
                pw.close();
                LogUtil.e(buffer.append(sw.toString()).toString());
            } catch (Exception ee) {
                // nothing to do
            }
            // Queued on handler rather than run directly, like the other UI steps in this method.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    context.dissmisLoging();
                    context.showWarning("请求失败……");
                }
            });
        }
    }

    /**
     * A Handler made with the no-argument constructor binds to the Looper of the thread that runs
     * this static initializer, which is the thread that first uses HttpHelper; Android throws if
     * that thread has no Looper, and every posted Runnable in post2 runs on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * A quiet form POST: it shows no warnings and closes loading only while the update dialog is
     * showing. Parse errors and other exceptions in the reply are only logged, and a non-"0000"
     * code gives complete("") with no success.
     */
    public static void postNoProcess(final MilanixActivity c, String path, EGRequestParams p,
                                     final Ok ok) {
        try {
            StringBuilder ss = new StringBuilder();
            JSONObject param = new JSONObject();
            if (p.getBodyParams() != null) {
                // Builds a name=value& string from the body parameters for the log line below.
                for (NameValuePair nv : p.getBodyParams()) {
                    ss.append(nv.getName() + "=" + nv.getValue() + "&");
                    param.put(nv.getName(), nv.getValue());
                }

                // Drops the trailing ampersand, for example "a=1&b=2&" becomes "a=1&b=2"; the
                // check keeps an empty builder from being cut.
                if (!StringUtils.isEmpty(ss.toString()))
                    ss.deleteCharAt(ss.length() - 1);
                LogUtil.e(path + "?" + ss.toString());
            }

            if (PreferencesUtil.getInstatnce(c).getUser() != null) {
                JSONObject user = PreferencesUtil.getInstatnce(c).getUser().getJSONObject("common_header");
                // The token is sent as a body parameter named Authorization, not as an HTTP
                // header, and only when a user is stored.
                p.addBodyParameter("Authorization", " Bearer " + user.getString("token"));
            }
            // Every request carries the app's version name as ver.
            p.addBodyParameter("ver", APKVersionCodeUtils.getVerName(c));
            httpUtils.send(HttpRequest.HttpMethod.POST, path, p, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(final ResponseInfo<String> response) {
                    LogUtil.e(response.result);
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            c.dissmisLoging();
                            return;
                        }
                        // A malformed body or a null result throws here and falls to the catch
                        // below, which only logs, so ok gets neither callback.
                        BaseResultModel resultModel = JSON.parseObject(response.result, BaseResultModel.class);
                        JSONObject common_header_object = JSON.parseObject(resultModel.getCommon_header());
                        if (common_header_object != null) {
                            String updateFlag = common_header_object.getString("update_flg");
                            String force_update_android = common_header_object.getString("force_update_android");
                            if (!StringUtils.isEmpty(force_update_android) && !"0".equals(force_update_android)) {
                                if ("2".equals(updateFlag) || UpdatePreferencesUtil.getInstatnce(c).getIsUpdate()) {
                                    showDialog(c, updateFlag, common_header_object.getString("alert_message"),
                                            common_header_object.getString("link_android"));
                                }
                            }
                        }
                        String error_code = resultModel.getError_code();
                        if ("0000".equals(error_code)) {
                            ok.success(resultModel.getResponse_param());
                        }
                        ok.complete("");
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // The only path here where complete gets a non-empty error text; success is
                    // not called.
                    ok.complete("网络错误");
                }
            });
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * The main form POST. It adds Authorization with a Bearer prefix when a user is stored, plus
     * ver, to the caller's p before sending. The reply handling follows post2, but the context
     * calls are made directly in the callbacks.
     */
    public static void post(final MilanixActivity context, String path, EGRequestParams p,
                            final Ok ok) {
        try {
            StringBuilder ss = new StringBuilder();
            JSONObject param = new JSONObject();
            if (p.getBodyParams() != null) {
                for (NameValuePair nv : p.getBodyParams()) {
                    ss.append(nv.getName() + "=" + nv.getValue() + "&");
                    param.put(nv.getName(), nv.getValue());
                }

                if (!StringUtils.isEmpty(ss.toString()))
                    ss.deleteCharAt(ss.length() - 1);
                String lastString = path + "?" + ss.toString();
            }
            // Without a stored user the request goes out with no Authorization parameter at all.
            JSONObject user = PreferencesUtil.getInstatnce(context).getUser();
            if (user != null) {
                user = user.getJSONObject("common_header");
                p.addBodyParameter("Authorization", " Bearer " + user.getString("token"));
            }
            // 添加Ver
            p.addBodyParameter("ver", APKVersionCodeUtils.getVerName(context));
            httpUtils.send(HttpRequest.HttpMethod.POST, path, p, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(final ResponseInfo<String> response) {
                    if (dialog != null && dialog.isShowing()) {
                        context.dissmisLoging();
                        return;
                    }
                    BaseResultModel result;
                    try {
                        // A body that is not valid JSON warns and closes loading and returns
                        // without calling success or complete.
                        result = JSON.parseObject(response.result, BaseResultModel.class);
                    } catch (JSONException e) {
                        context.showWarning(context.getString(R.string.json_decode_err_hint));
                        context.dissmisLoging();
                        return;
                    }
                    JSONObject common_header_object = JSON.parseObject(result.getCommon_header());
                    if (common_header_object != null) {
                        String updateFlag = common_header_object.getString("update_flg");
                        String force_update_android = common_header_object.getString("force_update_android");
                        if (!StringUtils.isEmpty(force_update_android) && !"0".equals(force_update_android)) {
                            if ("2".equals(updateFlag) || UpdatePreferencesUtil.getInstatnce(context).getIsUpdate()) {
                                showDialog(context, updateFlag, common_header_object.getString("alert_message"),
                                        common_header_object.getString("link_android"));
                            }
                        }
                    }
                    // Codes other than "0000" go to RequestResult.error with the server's message;
                    // complete and the loading dismissal happen on both branches.
                    String error_code = result.getError_code();
                    if ("0000".equals(error_code)) {
                        ok.success(result.getResponse_param());
                    } else {
                        RequestResult.error(context, error_code, result.getError_message());
                    }
                    ok.complete("");
                    context.dissmisLoging();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Order on a network failure: warning, loading closed, then complete with a
                    // non-empty error text; success is never called.
                    context.showWarning("网络错误!");
                    context.dissmisLoging();
                    ok.complete("网络错误");
                }
            });
        } catch (Exception e) {
            // Reached only when something throws before or during send; it logs the full cause
            // chain, closes loading and shows a fixed warning, and ok gets no callback.
            LogUtil.e(e.getMessage());
            StringBuffer messageBuffer = new StringBuffer();
            try {
                StringWriter stringWriter = new StringWriter();
                PrintWriter pwr = new PrintWriter(stringWriter);
                e.printStackTrace(pwr);
                Throwable exceptionCause = e.getCause();
                while (exceptionCause != null) {
                    exceptionCause.printStackTrace(pwr);
                    exceptionCause = exceptionCause.getCause();
                }
                pwr.close();
                messageBuffer.append(stringWriter.toString());
                LogUtil.e(messageBuffer.toString());
            } catch (Exception ee) {
                // nothing to do
            }
            context.dissmisLoging();
            context.showWarning("请求失败……");
        }
    }

    /**
     * GET request. The original parameters are logged as a query string and sent in it, with
     * Authorization and ver.
     */
    public static void get(final MilanixActivity c, String path, EGRequestParams p,
                           final Ok ok) {
        // Differs from post in three ways: the logged query keeps its trailing ampersand, the
        // token is sent without the Bearer prefix, and a non-"0000" code shows the server's
        // error_message directly instead of going to RequestResult.error.
        try {
            StringBuilder ss = new StringBuilder();
            if (p.getBodyParams() != null) {
                for (NameValuePair nv : p.getBodyParams()) {
                    ss.append(nv.getName() + "=" + nv.getValue() + "&");
                }
                // Logged with the trailing ampersand, for example "path?a=1&b=2&".
                LogUtil.e(path + "?" + ss.toString());
            }
            JSONObject user = PreferencesUtil.getInstatnce(c).getUser();
            if (user != null) {
                user = user.getJSONObject("common_header");
                p.addBodyParameter("Authorization", user.getString("token"));
            }
            p.addBodyParameter("ver", APKVersionCodeUtils.getVerName(c));
            httpUtils.send(HttpRequest.HttpMethod.GET, path, p, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(final ResponseInfo<String> response) {
                    // Logged at debug level, unlike the error-level log the other methods use.
                    LogUtil.d(response.result);
                    if (dialog != null && dialog.isShowing()) {
                        c.dissmisLoging();
                        return;
                    }
                    BaseResultModel result;
                    try {
                        result = JSON.parseObject(response.result, BaseResultModel.class);
                    } catch (JSONException e) {
                        c.showWarning(c.getString(R.string.json_decode_err_hint));
                        c.dissmisLoging();
                        return;
                    }
                    JSONObject common_header_object = JSON.parseObject(result.getCommon_header());
                    if (common_header_object != null) {
                        String updateFlag = common_header_object.getString("update_flg");
                        String force_update_android = common_header_object.getString("force_update_android");
                        if (!StringUtils.isEmpty(force_update_android) && !"0".equals(force_update_android)) {
                            if ("2".equals(updateFlag) || UpdatePreferencesUtil.getInstatnce(c).getIsUpdate()) {
                                showDialog(c, updateFlag, common_header_object.getString("alert_message"),
                                        common_header_object.getString("link_android"));
                            }
                        }
                    }
                    if ("0000".equals(result.getError_code())) {
                        ok.success(result.getResponse_param());
                    } else {
                        c.showWarning(result.getError_message());
                    }
                    ok.complete("");
                    c.dissmisLoging();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Wraps the HttpException in a Throwable only to log it together with msg.
                    LogUtil.e("httputil==" + new Throwable(error) + "s===" + msg);
                    c.showWarning("网络错误!");
                    c.dissmisLoging();
                    ok.complete("网络错误");
                }
            });
        } catch (Exception e) {
            // Same cause-chain logging as post; ok gets no callback on this path.
            LogUtil.e(e.getMessage());
            StringBuffer messageBuffer = new StringBuffer();
            try {
                StringWriter stringWriter = new StringWriter();
                PrintWriter pwr = new PrintWriter(stringWriter);
                e.printStackTrace(pwr);
                Throwable exceptionCause = e.getCause();
                while (exceptionCause != null) {
                    exceptionCause.printStackTrace(pwr);
                    exceptionCause = exceptionCause.getCause();
                }
                pwr.close();
                messageBuffer.append(stringWriter.toString());
                LogUtil.e(messageBuffer.toString());
            } catch (Exception ee) {
            }
            c.dissmisLoging();
            c.showWarning("请求失败……");
        }
    }

    /**
     * The same flow as post, including the Bearer prefix and RequestResult.error, but sent with
     * the DELETE method.
     */
    public static void delete(final MilanixActivity c, String path, EGRequestParams p,
                              final Ok ok) {
        try {
            StringBuilder ss = new StringBuilder();
            JSONObject param = new JSONObject();
            if (p.getBodyParams() != null) {
                for (NameValuePair nv : p.getBodyParams()) {
                    ss.append(nv.getName() + "=" + nv.getValue() + "&");
                    param.put(nv.getName(), nv.getValue());
                }

                if (!StringUtils.isEmpty(ss.toString()))
                    ss.deleteCharAt(ss.length() - 1);
                String lastString = path + "?" + ss.toString();
            }
            JSONObject user = PreferencesUtil.getInstatnce(c).getUser();
            if (user != null) {
                user = user.getJSONObject("common_header");
                p.addBodyParameter("Authorization", " Bearer " + user.getString("token"));
            }
            // 添加Ver
            p.addBodyParameter("ver", APKVersionCodeUtils.getVerName(c));
            httpUtils.send(HttpRequest.HttpMethod.DELETE, path, p, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(final ResponseInfo<String> response) {
                    // While the update dialog is up the reply only closes loading.
                    if (dialog != null && dialog.isShowing()) {
                        c.dissmisLoging();
                        return;
                    }
                    BaseResultModel result;
                    try {
                        // A malformed body ends here with a warning and no ok callback.
                        result = JSON.parseObject(response.result, BaseResultModel.class);
                    } catch (JSONException e) {
                        c.showWarning(c.getString(R.string.json_decode_err_hint));

                        c.dissmisLoging();
                        return;
                    }
                    JSONObject common_header_object = JSON.parseObject(result.getCommon_header());
                    if (common_header_object != null) {
                        String updateFlag = common_header_object.getString("update_flg");
                        String force_update_android = common_header_object.getString("force_update_android");
                        if (!StringUtils.isEmpty(force_update_android) && !"0".equals(force_update_android)) {
                            if ("2".equals(updateFlag) || UpdatePreferencesUtil.getInstatnce(c).getIsUpdate()) {
                                showDialog(c, updateFlag, common_header_object.getString("alert_message"),
                                        common_header_object.getString("link_android"));
                            }
                        }
                    }
                    String error_code = result.getError_code();
                    // Only "0000" reaches success; complete("") follows on both branches.
                    if ("0000".equals(error_code)) {
                        ok.success(result.getResponse_param());
                    } else {
                        RequestResult.error(c, error_code, result.getError_message());
                    }
                    ok.complete("");
                    c.dissmisLoging();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failures give complete a non-empty error text and no success.
                    c.showWarning("网络错误!");
                    c.dissmisLoging();
                    ok.complete("网络错误");
                }
            });
        } catch (Exception e) {
            // Same cause-chain logging as post; the user sees a fixed warning and ok gets no
            // callback.
            LogUtil.e(e.getMessage());
            StringBuffer messageBuffer = new StringBuffer();
            try {
                StringWriter stringWriter = new StringWriter();
                PrintWriter pwr = new PrintWriter(stringWriter);
                e.printStackTrace(pwr);
                Throwable exceptionCause = e.getCause();
                while (exceptionCause != null) {
                    exceptionCause.printStackTrace(pwr);
                    exceptionCause = exceptionCause.getCause();
                }
                pwr.close();
                messageBuffer.append(stringWriter.toString());
                LogUtil.e(messageBuffer.toString());
            } catch (Exception ee) {
                // nothing to do
            }
            c.dissmisLoging();
            c.showWarning("请求失败……");
        }
    }

    /**
     * Moves every body parameter into the URL query and sends only Authorization and ver in the
     * body. success gets the whole raw reply, not response_param, and it is called whatever the
     * error code.
     */
    public static void postSpecial(final MilanixActivity c, String path, EGRequestParams p,
                                   final Ok ok) {
        try {
            StringBuilder ss = new StringBuilder();
            if (p.getBodyParams() != null) {
                for (NameValuePair nv : p.getBodyParams()) {
                    // A parameter with a null value is left out of the query, since
                    // URLEncoder.encode cannot take null.
                    if (nv.getValue() != null)
                        ss.append(nv.getName() + "=" + URLEncoder.encode(nv.getValue(), "UTF-8") + "&");
                }

                if (!StringUtils.isEmpty(ss.toString()))
                    ss.deleteCharAt(ss.length() - 1);
                // For example, path "/x" with a=1 and b=2 becomes "/x?a=1&b=2". The values are
                // URL-encoded (UTF-8); null values are left out.
                path = path + "?" + ss.toString();
                LogUtil.e(path);
                // The body parameters are cleared after the query is built so they are not sent
                // twice; this empties the caller's p, which then holds only what is added below.
                p.getBodyParams().clear();
            }
            JSONObject user = PreferencesUtil.getInstatnce(c).getUser();
            if (user != null) {
                // The token goes in without the Bearer prefix, as in get.
                p.addBodyParameter("Authorization", user.getJSONObject("common_header").getString("token"));
            }
            // 添加Ver
            p.addBodyParameter("ver", APKVersionCodeUtils.getVerName(c));
            httpUtils.send(HttpRequest.HttpMethod.POST, path, p, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(final ResponseInfo<String> response) {
                    LogUtil.e(response.result);
                    if (dialog != null && dialog.isShowing()) {
                        c.dissmisLoging();
                        return;
                    }
                    // No error-code check here. A malformed body warns and closes loading, as in
                    // post.
                    BaseResultModel result;
                    try {
                        result = JSON.parseObject(response.result, BaseResultModel.class);
                    } catch (JSONException e) {
                        c.showWarning(c.getString(R.string.json_decode_err_hint));
                        c.dissmisLoging();
                        return;
                    }
                    JSONObject common_header_object = JSON.parseObject(result.getCommon_header());
                    if (common_header_object != null) {
                        String updateFlag = common_header_object.getString("update_flg");
                        String force_update_android = common_header_object.getString("force_update_android");
                        if (!StringUtils.isEmpty(force_update_android) && !"0".equals(force_update_android)) {
                            if ("2".equals(updateFlag) || UpdatePreferencesUtil.getInstatnce(c).getIsUpdate()) {
                                showDialog(c, updateFlag, common_header_object.getString("alert_message"),
                                        common_header_object.getString("link_android"));
                            }
                        }
                    }
                    // success gets response.result, the full JSON text, so the caller must read
                    // error_code itself.
                    ok.success(response.result);
                    ok.complete("");
                    c.dissmisLoging();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failures close loading and give complete a non-empty error text.
                    c.showWarning("网络错误!");
                    c.dissmisLoging();
                    ok.complete("网络错误");
                }
            });
        } catch (Exception e) {
            // Unlike the other catch blocks, this one does not log getMessage first; it logs the
            // cause chain, closes loading and warns.
            StringBuffer messageBuffer = new StringBuffer();
            try {
                StringWriter stringWriter = new StringWriter();
                PrintWriter pwr = new PrintWriter(stringWriter);
                e.printStackTrace(pwr);
                Throwable exceptionCause = e.getCause();
                while (exceptionCause != null) {
                    exceptionCause.printStackTrace(pwr);
                    exceptionCause = exceptionCause.getCause();
                }
                pwr.close();
                messageBuffer.append(stringWriter.toString());
                LogUtil.e(messageBuffer.toString());
            } catch (Exception ee) {
            }
            c.dissmisLoging();
            c.showWarning("请求失败……");
        }
    }


    /**
     * The listener for every request method. success gets the payload and is followed by complete
     * on the normal paths. complete alone signals a failure, but its text is not reliable for
     * this: post2 and upFile pass an empty string on failure, and some failure paths call neither
     * method.
     */
    public interface Ok {
        void success(String response);

        void complete(String error);
    }

    /**
     * Builds and shows the update prompt. It is not cancelable, and it is skipped when the
     * activity is finishing or a prompt is already showing, so at most one prompt is up from this
     * class at a time.
     */
    private static void showDialog(final Activity context, String updateFlag, String msg,
                                   final String linkAndroid) {
        if (context.isFinishing()) {
            return;
        }
        if (dialog == null || !dialog.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.dialog_update, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // show() returns the dialog, which is kept in the static field so the response
            // handlers can see that a prompt is up.
            dialog = builder.setTitle(null).setView(v).show();
            dialog.setCancelable(false);
            TextView content = v.findViewById(R.id.content);
            content.setText(msg);

            TextView cancel = v.findViewById(R.id.cancel);
            TextView sure = v.findViewById(R.id.sure);
            // With update_flg "2" the cancel button is hidden, so the user's only action is the
            // browser button, and the prompt stays up.
            if ("2".equals(updateFlag)) {
                cancel.setVisibility(View.GONE);
            }
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing through cancel lets later replies be processed again, and the
                    // stored update flag is saved.
                    dialog.dismiss();
                    UpdatePreferencesUtil.getInstatnce(context).saveIsUpdate();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sure button opens the link but does not dismiss the dialog, so it stays
                    // up and replies are still dropped after the user returns.
                    openBrowser(context, linkAndroid);
                }
            });
        }
    }

    /**
     * Opens url with a VIEW intent through a chooser when some activity can handle it; otherwise
     * it shows a short toast.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // resolveActivity returns null when no installed app handles the URI, which would make
        // startActivity fail, so that case falls to the toast.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Logs the class name of the activity that resolves the intent.
            L.d("componentName = " + intent.resolveActivity(context.getPackageManager()).getClassName());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 图片上传
     */
    public static void upFile(final MilanixActivity context, final OSS oss, String filePath, final Ok ok) {
        // Prepares a Looper for the calling thread and blocks it in loop() at the end, until the
        // upload ends. This must be called on a background thread; an upload thread of an earlier
        // call keeps its (quit) Looper, and loop() then returns at once.
        if (Looper.myLooper() == null)
            Looper.prepare();
        // Kept in a final local so the upload callbacks can quit this thread's Looper.
        final Looper looper = Looper.myLooper();
        // A null path returns before loop(), so ok gets no callback and loading is not closed.
        if (filePath == null) {
            return;
        }

        // The stored user is read without a null check; its id becomes the first part of the
        // object key.
        JSONObject user = PreferencesUtil.getInstatnce(context).getUser();
        // 构造上传请求
        String uuid= UUID.randomUUID().toString().trim();
        // The key is "<user id>/<random UUID>.jpeg", for example "42/<uuid>.jpeg", so two uploads
        // by one user never share a key.
        final String objectKey = user.getString("id") + "/" + uuid + ".jpeg";
        // The bucket name is the fixed literal; filePath is read from local storage by the SDK.
        PutObjectRequest put = new PutObjectRequest("wanxiangkongjian", objectKey, filePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // asyncPutObject returns at once; this thread then waits in loop() until one of the two
        // callbacks quits the Looper.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Quitting first releases the thread blocked in loop(); the rest of this callback
                // still runs.
                looper.quit();
                Log.d("PutObject", "UploadSuccess");
                // The public URL is a fixed prefix followed by objectKey; success gets it and
                // complete("") follows.
                ok.success( "http://uploads.oss.example/"+objectKey);
                ok.complete("");
                context.dissmisLoging();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Quit as on success, so the calling thread is released on failure too.
                looper.quit();
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Only service errors are shown to the user, as the raw server message; client
                // errors are only printed.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    context.showWarning(serviceException.getRawMessage());
                }
                // Failure ends with complete("") and no success, the same argument a successful
                // upload passes.
                ok.complete("");
                context.dissmisLoging();
            }
        });
        // Blocks this thread until a callback above quits this Looper.
        Looper.loop();
    }
}

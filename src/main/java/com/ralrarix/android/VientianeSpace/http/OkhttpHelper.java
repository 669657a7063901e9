/*
 * Starts each form POST with shared headers: a bearer token from the stored user's common_header
 * when a user is saved, plus os_type android and the app version name. Callers still add the URL
 * and parameters before executing.
 */
package com.ralrarix.android.VientianeSpace.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkhttpHelper {

    public static PostFormBuilder post(Context mContext){
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        JSONObject user = PreferencesUtil.getInstatnce(mContext).getUser();
        if (user!=null) {
            postFormBuilder
                    .addHeader("Authorization", " Bearer " + user.getJSONObject("common_header").getString("token"));
        }
        postFormBuilder.addHeader("os_type", "android")
                .addHeader("ver", APKVersionCodeUtils.getVerName(mContext));
        return postFormBuilder;
    }

}

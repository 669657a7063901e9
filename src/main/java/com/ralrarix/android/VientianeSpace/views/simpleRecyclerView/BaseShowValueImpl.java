/*
 * Default renderer that DataBindHelper calls to write one JSON field into one view: strings become
 * TextView or EditText text, and image paths go to ImageUtil, with paths that are not full URLs
 * prefixed by HttpUrls.BASE_IMAGE_URL. The String[] overloads, the custom-view hooks and
 * getJsonObject have empty bodies here, so a subclass given to SimpleRecyclerView.setBaseShowValue
 * supplies them.
 */
package com.ralrarix.android.VientianeSpace.views.simpleRecyclerView;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;

public class BaseShowValueImpl implements ShowValueInterface {
    protected Context mContext;

    public BaseShowValueImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void textviewOpr_text(TextView view, String value, JSONObject jsonObject) {
        view.setText(value);
    }

    @Override
    public void textviewOpr_text(TextView view, String[] value, JSONObject jsonObject) {

    }

    @Override
    public void textviewOpr_color(TextView view, String color, JSONObject jsonObject) {
        // The color must be a decimal int string such as "-16777216" (0xFF000000, opaque black);
        // anything else makes parseInt throw NumberFormatException.
        view.setTextColor(Integer.parseInt(color));
    }

    @Override
    public void edittextOpr_text(EditText view, String value, JSONObject jsonObject) {
        view.setText(value);
    }

    @Override
    public void edittextOpr_text(EditText view, String[] value, JSONObject jsonObject) {

    }

    @Override
    public void imageviewOpr_url(ImageView view, String url, JSONObject jsonObject) {
        // Receives relative paths: DataBindHelper calls this only when isFullUrl is false, so
        // "a.png" becomes BASE_IMAGE_URL + "a.png".
        ImageUtil.ShowIamge(view, HttpUrls.BASE_IMAGE_URL + url);
    }

    @Override
    public void imageviewOpr_url2(ImageView view, String url, JSONObject jsonObject) {
        // Gets values that already contain "http" and passes them on unchanged.
        ImageUtil.ShowIamge(view, url);
    }

    @Override
    public void imageviewOpr_head(ImageView view, String value, JSONObject jsonObject) {

        ImageUtil.ShowHeader(view, HttpUrls.BASE_IMAGE_URL + value);
    }

    @Override
    public void imageviewOpr_head2(ImageView view, String value, JSONObject jsonObject) {
        ImageUtil.ShowHeader(view, value);
    }

    @Override
    public void customviewOpr_url(View view, String value, JSONObject jsonObject) {

    }

    @Override
    public void customviewgroupOpr_url(View viewgroup, String value, JSONObject jsonObject) {

    }

    @Override
    public void getJsonObject(JSONObject jsonObject) {

    }
}

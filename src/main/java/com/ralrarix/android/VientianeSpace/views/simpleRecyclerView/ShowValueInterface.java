/*
 * Callback contract DataBindHelper uses to write values into views, one method per view kind and
 * tag attribute, each also receiving the whole JSON object for the item.
 */
package com.ralrarix.android.VientianeSpace.views.simpleRecyclerView;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

public interface ShowValueInterface {
     void getJsonObject(JSONObject jsonObject);
     void textviewOpr_text(TextView view, String value,JSONObject jsonObject);
     /**
      * String[] forms receive the values of each part of a dotted JSON key.
      */
     void textviewOpr_text(TextView view, String[] value,JSONObject jsonObject);
     void textviewOpr_color(TextView view, String color,JSONObject jsonObject);
     void edittextOpr_text(EditText view, String value,JSONObject jsonObject);
     void edittextOpr_text(EditText view, String[] value,JSONObject jsonObject);
     void imageviewOpr_url(ImageView view, String url,JSONObject jsonObject);
     /**
      * The 2-suffixed image methods receive values containing "http"; the others receive paths
      * still needing the base URL.
      */
     void imageviewOpr_url2(ImageView view, String url,JSONObject jsonObject);
     void imageviewOpr_head(ImageView view, String value,JSONObject jsonObject);
     void imageviewOpr_head2(ImageView view, String value,JSONObject jsonObject);
     void customviewOpr_url(View view, String value,JSONObject jsonObject);
     void customviewgroupOpr_url(View viewgroup, String value,JSONObject jsonObject);
}

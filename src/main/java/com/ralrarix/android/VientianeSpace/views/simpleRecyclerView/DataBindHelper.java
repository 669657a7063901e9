/*
 * Binds one JSON object onto the views of a list item by reading each view's tag, which names what
 * to set and which JSON key to read, in the form "text@color,name@tint": attribute names before
 * the comma and JSON keys after it, each split on @ and paired by position. The first bind call
 * parses every tag into cacheModel entries keyed by view id; later calls reuse those parsed arrays
 * and skip views that had no tag. class2vaule then matches each attribute name and hands the JSON
 * value to the BaseShowValueImpl set by setShowValueImpl, which must be set before bind.
 */
package com.ralrarix.android.VientianeSpace.views.simpleRecyclerView;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 作用：数据绑定
 */
public class DataBindHelper {

    /**
     * Null until the first bind; after that it is never rebuilt, so tags changed later are not
     * re-read.
     */
    private Map<Integer ,cacheModel> caches;
    private BaseShowValueImpl showValueImpl;

    public void setShowValueImpl(BaseShowValueImpl showValueImpl) {
        this.showValueImpl = showValueImpl;
    }

    /**
     * Position in these tables is the switch case in class2vaule; a name not found falls to 999
     * and is ignored.
     */
    private String[] textview = {"text","color"};
    private String[] edittext = {"text","color"};
    private String[] imageview = {"url","head"};

    /**
     * Returns a fresh helper each call, so every caller gets its own cache.
     */
    public static DataBindHelper getInstance(){
        return new DataBindHelper();
    }

    public void bind(Map<Integer, View> mviews, JSONObject jsonObject){

        // Example: a TextView with id 5 and tag "text,title" yields shuxing ["text"] and value
        // ["title"], is cached under 5, and gets jsonObject.getString("title") as its text.
        if (caches == null){
            caches = new HashMap<>();
            Iterator iterator = mviews.keySet().iterator();
            while (iterator.hasNext()){
                Integer key = (Integer) iterator.next();
                View view = mviews.get(key);
                String s = (String) view.getTag();
                // A view whose tag is null or empty is neither cached nor bound; a non-empty tag
                // must contain a comma, since arr[1] is read.
                if (!TextUtils.isEmpty(s)){
                    String[] arr=s.split(",");
                    String[] shuxing=arr[0].split("@");
                    String[] value=arr[1].split("@");
                    cacheModel cacheModel = new cacheModel();
                    cacheModel.view=view;
                    cacheModel.tagParts=arr;
                    cacheModel.shuxing=shuxing;
                    cacheModel.value=value;
                    caches.put(key,cacheModel);
                    class2vaule(view,shuxing,value,jsonObject);
                }
            }
        }else {
            Iterator iterator = mviews.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = (Integer) iterator.next();
                View view = mviews.get(key);
                // Lookup uses the cache from the first call; the view itself comes from the
                // current map, so a recycled holder's own views are updated.
                cacheModel cacheModel = caches.get(key);
                if (cacheModel != null) {
                    String[] shuxing=cacheModel.shuxing;
                    String[] arr=cacheModel.value;
                    class2vaule(view,shuxing,arr,jsonObject);
                }
            }
        }
    }

    private void class2vaule(View view,String[] strings,String[] strings2,JSONObject jsonObject){
        String key = "";
        String value = "";
        // strings holds attribute names and strings2 the JSON keys at the same index; strings2
        // must be at least as long as strings.
        if (view instanceof TextView || view instanceof EditText) {
            int  i = 0;
            while (i < strings.length) {
                key = strings[i];
                // A dotted key such as "a.b" splits into ["a","b"], and each part is read as a
                // top-level key, giving [getString("a"), getString("b")] for the String[]
                // overload.
                String[] valueKey = strings2[i].split("\\.");
                String[] strings22=new String[valueKey.length];
                if (valueKey.length > 1){
                    for (int j = 0; j < valueKey.length; j++) {
                        strings22[j] = jsonObject.getString(valueKey[j]);
                    }
                }
                // Read for every key, including dotted ones, which are looked up whole as "a.b".
                value = jsonObject.getString(strings2[i]);
                int index = 999;
                for (int j = 0; j < textview.length; j++) {
                    if (textview[j].equals(key)) {
                        index = j;
                        break;
                    }
                }
                switch (index) {
                    case 0:
                        if (valueKey.length > 1){
                            if (view instanceof TextView){
                                showValueImpl.textviewOpr_text((TextView) view, strings22,jsonObject);
                            }else {
                                showValueImpl.edittextOpr_text((EditText) view, strings22,jsonObject);
                            }
                        }else {
                            if (view instanceof TextView){
                                showValueImpl.textviewOpr_text((TextView) view, value,jsonObject);
                            }else {
                                showValueImpl.edittextOpr_text((EditText) view, value,jsonObject);
                            }
                        }
                        break;
                    case 1:
                        break;
                    case 999:
                        break;
                }
                i++;
            }
        }else if (view instanceof ImageView){
            int  i = 0;
            for (; i < strings.length; i++) {
                key = strings[i];
                value = jsonObject.getString(strings2[i]);
                int index = 999;
                for (int j = 0; j < imageview.length; j++) {
                    if (imageview[j].equals(key)) {
                        index = j;
                        break;
                    }
                }
                switch (index) {
                    case 0:
                        if (isFullUrl(value)){
                            showValueImpl.imageviewOpr_url2((ImageView) view,value,jsonObject);
                        }else {
                            showValueImpl.imageviewOpr_url((ImageView) view, value,jsonObject);
                        }
                        break;
                    case 1:
                        if (isFullUrl(value)){
                            showValueImpl.imageviewOpr_head2((ImageView) view,value,jsonObject);
                        }else {
                            showValueImpl.imageviewOpr_head((ImageView) view, value,jsonObject);
                        }
                        break;
                    case 999:
                        break;
                }
            }
        }
    }

    /**
     * 判断是否是完整的url
     */
    private boolean isFullUrl(String url){
        // Null or empty values count as relative, so they are sent to the prefixing methods.
        if (TextUtils.isEmpty(url)) {
            return false;
        } else
            return url.contains("http");
    }

}

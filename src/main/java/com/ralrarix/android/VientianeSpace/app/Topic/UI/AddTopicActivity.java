/*
 * Composes a topic post from text, up to MAX pictures and an optional place. All input lives in
 * the draft bean: initView creates its picture list and gives it to the grid adapter,
 * onActivityResult appends picker results to it, and oberserMsg fills its place fields. onCommit
 * reads the bean into a multipart form and posts it. On the success code it posts RxBus message 1
 * and closes.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.UI;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.rxbus.RxBusBaseMessage;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.TopicDataSavedBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.UI.SearchAddressActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.app.adapter.GridImageAdapter;
import com.ralrarix.android.VientianeSpace.base.BaseResultModel;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 发布吐槽 (AddPopwindow choice 1): text, up to 9 pictures and a place from SearchAddressActivity, kept in a
 * TopicDataSavedBean; after posting, RxBus code 1 reloads the feed.
 */
@ContentView(R.layout.activity_add_topic)
public class AddTopicActivity extends MilanixActivity {
    /**
     * Used both as the grid's cap and to work out how many more pictures the picker may add.
     */
    private static final int MAX = 9;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_position)
    private TextView tv_position;

    /**
     * Holds text, pictures and place for the post.
     */
    private final TopicDataSavedBean draft = new TopicDataSavedBean();
    private GridImageAdapter adapter;

    @Override
    protected void initView() {
        // Must exist before the adapter receives it and before any picker result or commit touches
        // it.
        draft.selectList = new ArrayList<>();
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        adapter = new GridImageAdapter(this, new GridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // Gallery with a camera entry; the picker may add at most MAX minus the pictures
                // already chosen, e.g. 7 chosen leaves 2.
                PictureSelector.create(AddTopicActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .maxSelectNum(MAX - draft.selectList.size())
                        .selectionMode(PictureConfig.MULTIPLE)
                        .isCamera(true)
                        .compress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        adapter.setList(draft.selectList);
        adapter.setSelectMax(MAX);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
    }

    @Event(R.id.tv_position)
    private void onPosition(View v) {
        startActivity(SearchAddressActivity.class, "所在位置");
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
        // Only "address" messages are handled: they fill the four place fields of the draft and
        // the position label. The keys are read exactly as spelled, including "postion".
        if ("address".equals(type)) {
            draft.position = json.getString("postion");
            draft.city_postion = json.getString("city_postion");
            draft.tasklatitude = json.getString("latitude");
            draft.tasklongitude = json.getString("longitude");
            tv_position.setText(draft.position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            draft.selectList.addAll(PictureSelector.obtainMultipleResult(data));
            adapter.notifyDataSetChanged();
        }
    }

    @Event(R.id.commit)
    private void onCommit(View v) {
        draft.content = et_content.getText().toString().trim();
        // A post needs text or at least one picture; pictures with empty text pass.
        if (TextUtils.isEmpty(draft.content) && draft.selectList.isEmpty()) {
            showWarning("请输入吐槽内容");
            return;
        }
        // A logged-out user is sent to login and the draft stays on screen; the check comes after
        // validation, so empty input warns first.
        if (PreferencesUtil.getInstatnce(this).getUser() == null) {
            startActivity(LoginActivity.class, "登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", draft.content);
        // Place fields never chosen are sent as "", so the form always carries all five keys; note
        // the draft field city_postion is sent under the key city_position.
        params.put("position", draft.position == null ? "" : draft.position);
        params.put("city_position", draft.city_postion == null ? "" : draft.city_postion);
        params.put("latitude", draft.tasklatitude == null ? "" : draft.tasklatitude);
        params.put("longitude", draft.tasklongitude == null ? "" : draft.tasklongitude);
        PostFormBuilder builder = OkhttpHelper.post(this);
        // Each picture becomes a part named tease_imgs0, tease_imgs1 and so on, using the
        // compressed file when there is one.
        for (int i = 0; i < draft.selectList.size(); i++) {
            LocalMedia media = draft.selectList.get(i);
            String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
            builder.addFile("tease_imgs" + i, UUID.randomUUID().toString() + ".jpeg", new File(path));
        }
        showLoging();
        // Both callbacks dismiss the loading dialog shown just above.
        builder.url(HttpUrls.ADD_TOPIC).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dissmisLoging();
                showWarning("网络错误!");
            }

            @Override
            public void onResponse(String response, int id) {
                dissmisLoging();
                BaseResultModel model = JSON.parseObject(response, BaseResultModel.class);
                // On "0000", RxBus message 1 is posted before finish; any other code goes to
                // RequestResult.error with the server message.
                if ("0000".equals(model.getError_code())) {
                    showSuccess("发布成功");
                    RxBus.getDefault().post(new RxBusBaseMessage(1, null));
                    finish();
                } else {
                    RequestResult.error(AddTopicActivity.this, model.getError_code(), model.getError_message());
                }
            }
        });
    }
}

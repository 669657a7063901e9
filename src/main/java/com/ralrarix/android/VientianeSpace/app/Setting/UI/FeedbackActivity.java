/*
 * Collects a problem report from the user: a typed description, a problem type chosen on
 * TroubleTypeActivity, and up to nine local pictures shown in a three-column grid. It then posts
 * them as one multipart form to HttpUrls.RELEASE_SUPPORT. picList drives the grid and keeps an add
 * tile at its end until nine pictures are held; upFile inserts new pictures before that tile, and
 * the delete handler puts it back. onActivityResult sends the type picker's reply into
 * trouble_type and any other successful reply into the picture list. onCommit checks the
 * description, the type and the login in that order before any network call, and prepends a device
 * summary to the text.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.Models.PicModel;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends MilanixTakePhotoActivity implements UITableViewDelegate {

    /**
     * Request code for the problem-type picker. onActivityResult treats every other successful
     * request code as a picture selection.
     */
    private static final int REQUEST_CODE_TROUBLE_SELECT = 1;
    @ViewInject(R.id.et_trouble_desc)
    private EditText et_trouble_desc;
    @ViewInject(R.id.tv_trouble_desc)
    private TextView tv_trouble_desc;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.tv_content_length)
    private TextView tv_content_length;
    private String trouble_desc;
    /**
     * Scratch list of local picture paths. It is rebuilt from picList before each upload and
     * before each preview, so it never carries stale entries between the two.
     */
    private List<String> list;

    /**
     * -1 means no type has been chosen yet. onCommit refuses to send until onActivityResult
     * replaces it with the picker's code.
     */
    private int trouble_type = -1;
    /**
     * Backing list of the picture grid. Pictures come first, and the add tile, when present, is
     * the last entry.
     */
    private List<PicModel> picList;

    @Override
    protected void initView() {
        // The grid starts with only the add tile, so the user sees one tappable slot.
        picList = new ArrayList<>();
        PicModel model = new PicModel();
        model.setIsAdd(true);
        picList.add(model);

        // Three columns, so nine pictures fill three rows.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void initEvent() {

        et_trouble_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The commit button looks pressed only while some text is present. The counter
                // shows the length against 500; for example, twelve typed characters show
                // "12/500".
                commit.setPressed(charSequence.length() > 0);
                tv_content_length.setText(charSequence.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Event(R.id.ll_trouble_select)
    private void onSelect(View view) {
        // The reply arrives in onActivityResult under REQUEST_CODE_TROUBLE_SELECT, which fills
        // trouble_type and the type label.
        Intent intent = new Intent(this, TroubleTypeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TROUBLE_SELECT);
    }

    @Event(R.id.commit)
    private void onCommit(View v) {
        // Trimmed first, so a description of only spaces counts as empty and is rejected.
        String content = et_trouble_desc.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showWarningOnMainThread("请输入反馈内容");
            return;
        }
        if (trouble_type == -1) {
            showWarningOnMainThread("请选择问题类型");
            return;
        }

        // App version, device build fields and network type are formatted through
        // R.string.device_info. The result is prepended to the description, so the server receives
        // both in the content field.
        String versionName = APKVersionCodeUtils.getVerName(this);
        int versionCode = APKVersionCodeUtils.getVersionCode(this);
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        String release = Build.VERSION.RELEASE;
        String fingerprint = Build.FINGERPRINT;
        String netType = SystemUtil.getNetType(this);

        String deviceInfo = getString(R.string.device_info, versionName, String.valueOf(versionCode), manufacturer, brand, product, release, fingerprint, netType);
        // The login check comes after input validation. Without a stored user, the screen opens
        // LoginActivity and posts nothing.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        if (user == null) {
            startActivity(LoginActivity.class, "登录");
            return;
        }
        String userId = user.getString("id");

        Map<String, String> map = new HashMap<>();
        map.put("content", deviceInfo + "\n" + content);
        map.put("type", trouble_type + "");
        map.put("user", userId);

        PostFormBuilder builder = OkhttpHelper.post(getContext());

        // Only entries with a non-empty URL are collected, so the result holds the picture paths
        // in grid order.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        for (int i = 0; i < picList.size(); i++) {
            String url = picList.get(i).getUrl();
            if (!StringUtils.isEmpty(url)) {
                list.add(url);
            }
        }
        // Each path becomes a form file part with a random UUID file name ending in .jpeg. For
        // example, two pictures are sent as support_imgs0 and support_imgs1.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                File file = new File(list.get(i));
                String uuid = UUID.randomUUID().toString().trim();
                builder.addFile("support_imgs" + i, uuid + ".jpeg", file);
            }
        }

        builder.params(map)
                .url(HttpUrls.RELEASE_SUPPORT)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error only the loading indicator is dismissed, and the
                        // screen stays open.
                        dissmisLoging();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dissmisLoging();
                        // Success is signalled by error_code "0000". Any other code goes to
                        // RequestResult.error with the server's error_message. The screen closes
                        // in both cases.
                        JSONObject object = JSON.parseObject(response);
                        String errorCode = object.getString("error_code");
                        if (TextUtils.equals("0000", errorCode)) {
                            showWarningOnMainThread("问题反馈成功");
                        } else {
                            RequestResult.error(FeedbackActivity.this, errorCode, object.getString("error_message"));
                        }
                        finish();
                    }
                });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The tile layout is inflated without a parent.
        View view = LayoutInflater.from(this).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final PicModel model = picList.get(position);
        // The add tile shows a fixed icon and hides its delete button. A picture tile decodes its
        // local file at full size and shows the delete button.
        if (model.isAdd()) {
            viewHolder.pic.setImageResource(R.drawable.addpic);
            viewHolder.delete.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(model.getUrl());
            viewHolder.pic.setImageBitmap(bitmap);
            viewHolder.delete.setVisibility(View.VISIBLE);
        }

        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the add tile opens the picker unless nine pictures fill the grid with no
                // add tile last. Tapping a picture opens the image browser on all pictures.
                if (model.isAdd()) {
                    if (picList.size() == 9 && !picList.get(picList.size() - 1).isAdd()) {
                        showWarning("上传图片已达上限");
                    } else {
                        onPic();
                    }
                } else {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    // Pictures come before the add tile, so the bound position is also that
                    // picture's index in list. For example, tapping the second picture opens the
                    // browser at index 1.
                    for (int i = 0; i < picList.size(); i++) {
                        String url = picList.get(i).getUrl();
                        if (!StringUtils.isEmpty(url)) {
                            list.add(url);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("image_type", "image_album");
                    bundle.putSerializable("images", (Serializable) list);
                    bundle.putBoolean("is_local_picture", true);
                    showLoging();
                    startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                }
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound. picList is handed back
                // to recyclerView after each change, both here and in upFile.
                picList.remove(position);
                // Restore the "add" tile if it is no longer at the end
                if (!picList.get(picList.size() - 1).isAdd()) {
                    PicModel addModel = new PicModel();
                    addModel.setIsAdd(true);
                    picList.add(addModel);
                }
                recyclerView.setDataSource(picList);
            }
        });
    }

    /**
     * Holds the picture and delete icons of one tile. Its own click methods do nothing, because
     * onBindData attaches listeners directly to these two views.
     */
    private class ViewHolder extends BaseViewHolder {

        private ImageView pic;
        private ImageView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.pic);
            delete = itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    private void onPic() {
        // Asks the picker for at most 10 minus picList.size() pictures. picList counts the add
        // tile, so with three pictures held (size 4) the picker allows six, for nine in total.
        FileUtil.showSelectDialog(this, "", 10 - picList.size());
    }

    @Override
    protected void oberserMsg(String s, JSONObject jsonObject) {

    }

    @Override
    public void takeSuccess(String imageUrl) {
        super.takeSuccess(imageUrl);
        // A camera shot is added as a single picture, the same way as a picker selection.
        upFile(imageUrl, false);
    }

    /**
     * Adds the selected paths to the grid in the order the picker returned them.
     */
    private void up(ArrayList<String> select_result) {

        for (int i = 0; i < select_result.size(); i++) {
            String select_file = select_result.get(i);
            boolean isLast = (i == select_result.size() - 1);
            upFile(select_file, isLast);
        }
    }

    private void upFile(String select_file, boolean isLast) {
        PicModel model = new PicModel();
        model.setIsAdd(false);
        model.setUrl(select_file);
        // Inserting before the last entry keeps the add tile at the end. When the list reaches ten
        // entries it holds nine pictures plus the tile, so index 9 (the tile) is dropped to cap
        // the grid at nine pictures.
        picList.add(picList.size() - 1, model);
        if (picList.size() == 10) {
            picList.remove(9);
        }
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_CODE_TROUBLE_SELECT) {
                    // Falls back to 30 if the picker's reply lacks the trouble_type extra.
                    trouble_type = data.getIntExtra("trouble_type", 30);
                    trouble_desc = data.getStringExtra("trouble_desc");
                    tv_trouble_desc.setText(trouble_desc);
                } else {
                    // Any other successful reply is read as a picture selection under the
                    // select_result key.
                    up(data.getStringArrayListExtra("select_result"));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the button's pressed look, since text may still be in the field when the
        // screen comes back to the foreground.
        commit.setPressed(et_trouble_desc.length() > 0);
    }
}

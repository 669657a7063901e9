/*
 * Lets the user describe a report against another user and attach up to three evidence images,
 * then posts the text and image files as a multipart form. picList backs a three-column grid and
 * holds the photo entries followed by one trailing add placeholder, which is dropped once three
 * photos are present. Images arrive through takeSuccess or through the "select_result" list in
 * onActivityResult, and both paths end in upFile, which inserts before the last entry. onBindData
 * draws each tile and handles add, browse and delete taps. onCommit requires non-empty text and at
 * least one photo before sending.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.PhotoBitmapUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * 举报
 */

@ContentView(R.layout.activity_report)
public class ReportActivity extends MilanixTakePhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.tv_content_length)
    TextView tv_content_length;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.pic_count)
    private TextView pic_count;
    /**
     * Holds photo entries first and the placeholder last, so a photo's index equals its tile
     * position and its slot in the browse list.
     */
    private List<PicModel> picList;
    private List<String> list = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Id of the reported user taken from the "user_id" extra; it stays null when the intent has no
     * extras and is sent as is.
     */
    private String user_id;
    private HashMap<String, String> params;

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            user_id = bundle.getString("user_id");
        }
        // Starts with only the placeholder, so the grid first shows a single add tile.
        picList = new ArrayList<>();
        PicModel pic = new PicModel();
        pic.setIsAdd(true);
        picList.add(pic);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void initEvent() {
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only displays the current length against 500; nothing in this class limits the
                // text.
                tv_content_length.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Event(R.id.tv_commit)
    private void onCommit(View v) {
        String content = et_content.getText().toString();
        if (StringUtils.isEmpty(content)) {
            showWarning("请输入举报内容");
            return;
        }
        // getPicCount skips the placeholder, so a list holding only [add] counts as zero photos
        // and is rejected.
        if (picList == null || getPicCount() < 1) {
            showWarning("请上传最少一张证据图片");
            return;
        }
        params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("description", content);
        PostFormBuilder builder = OkhttpHelper.post(getContext());
        // The placeholder has no url and is skipped; parts are named by list index, e.g. photos at
        // 0 and 1 become buy_imgs0 and buy_imgs1, each with a random UUID file name.
        for (int i = 0; i < picList.size(); i++) {
            String url = picList.get(i).getUrl();
            if (!StringUtils.isEmpty(url)) {
                file = new File(url);
                String name = UUID.randomUUID().toString().trim();
                builder.addFile("buy_imgs" + i, name + ".jpeg", file);
            }
        }
        builder.url(HttpUrls.REPORT_USER)
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dissmisLoging();
            }

            @Override
            public void onResponse(String s, int i) {
                try {
                    dissmisLoging();
                    // The success message is posted through the handler, and finish then closes
                    // the screen; any exception in this block is swallowed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSuccess("已举报");
                        }
                    });
                    finish();
                } catch (Exception e) {

                }

            }
        });
    }

    @Override
    protected void oberserMsg(String msg, JSONObject value) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindData(final BaseViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final PicModel pic = picList.get(position);
        // The placeholder shows the add icon without a delete button; a photo tile decodes its
        // file from disk on every bind.
        if (pic.isAdd()) {
            holder.pic.setImageResource(R.drawable.addpic);
            holder.delete.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(pic.getUrl());
            holder.pic.setImageBitmap(bitmap);
            holder.delete.setVisibility(View.VISIBLE);
        }
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pic.isAdd()) {
                    // Opens the picker unless the list holds more than three entries and its last
                    // entry is a photo.
                    if (ReportActivity.this.picList.size() > 3
                            && !ReportActivity.this.picList.get(ReportActivity.this.picList.size()-1).isAdd()){
                        showWarning("上传图片已达上限");
                    }else {
                        onPic();
                    }
                } else {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    // Rebuilds the browse list from photo paths in list order, so position also
                    // points at the tapped image in the browser.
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
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Removes the tapped photo, then re-adds the placeholder if the list now ends
                    // in a photo, e.g. [p1,p2,p3] minus p1 gives [p2,p3] and then [p2,p3,add].
                    ReportActivity.this.picList.remove(position);
                    if (!ReportActivity.this.picList.get(ReportActivity.this.picList.size() - 1).isAdd()) {
                        PicModel model = new PicModel();
                        model.setIsAdd(true);
                        ReportActivity.this.picList.add(model);
                    }
                    recyclerView.setDataSource(ReportActivity.this.picList);
                    // the browse list is only filled once the images were viewed
                    if (position < ReportActivity.this.list.size()) {
                        // Keeps the browse list aligned with picList by removing the same index.
                        ReportActivity.this.list.remove(position);
                    }
                    pic_count.setText(getPicCount() + "/3");
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Holds the image and delete views of one tile; its own click methods do nothing, because
     * onBindData sets the listeners.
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
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    private void onPic() {
        // The placeholder counts in size, so this is the number of free photo slots: [add] allows
        // 3 picks and [p1,add] allows 2.
        FileUtil.showSelectDialog(this, "", 4 - picList.size());
    }

    @Override
    public void takeSuccess(String result) {
        // The photo's rotation is corrected first, and that corrected path goes to the superclass
        // and into the grid.
        String path = PhotoBitmapUtils.amendRotatePhoto(result, getContext());
        super.takeSuccess(path);
        upFile(path);
    }

    /**
     * Adds each selected path in order through upFile.
     */
    private void up(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            upFile(list.get(i));
        }
    }


    private void upFile(String url) {
        PicModel model = new PicModel();
        model.setIsAdd(false);
        model.setUrl(url);
        // Inserting at size-1 keeps the placeholder last, e.g. [p1,p2,add] becomes [p1,p2,p3,add],
        // and then the size of 4 drops index 3, the placeholder.
        picList.add(picList.size() - 1, model);
        if (picList.size() == 4) {
            picList.remove(3);
        }
        recyclerView.setDataSource(picList);
        // The counter shows photos against the limit of three, excluding the placeholder.
        pic_count.setText(getPicCount() + "/3");
    }

    /**
     * Counts every entry that is not the add placeholder, which gives the number of attached
     * photos.
     */
    private int getPicCount() {
        int count = 0;
        for (int i = 0; i < picList.size(); i++) {
            if (!picList.get(i).isAdd()) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data is used; its "select_result" extra supplies the
        // chosen paths.
        if (resultCode == RESULT_OK && data != null) {
            up(data.getStringArrayListExtra("select_result"));
        }
    }
}

/*
 * Lets the user compose a social task from typed text, pictures picked through a camera-or-gallery
 * sheet, and an auto-undo time picked to the minute. initView hands the activity's picture list to
 * the grid adapter, so onActivityResult only has to append picker results and notify the adapter.
 * commit reads that same list and the time label, adds each picture as a multipart file and posts
 * the form. On the success code the screen closes and the list of pushed tasks opens.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.adapter.GridImageAdapter;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.IosDialog;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.OnSheetMyItemClickListner;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.SheetItem;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * 社交 (publish menu choice 4): a social task of content, up to 9 pictures and an auto-cancel time
 * (the fields of SocialTaskDataSavedBean), posted with RELEASE_SOCIAL_TASK_V2.
 */
@ContentView(R.layout.activity_social_task)
public class SocialTaskActivity extends MilanixActivity {
    @ViewInject(R.id.et_taskcontent)
    private EditText et_taskcontent;
    @ViewInject(R.id.tv_content_length)
    private TextView tv_content_length;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_canletime)
    private TextView tv_canletime;
    /**
     * The same list is given to the adapter in initView, appended to in onActivityResult and read
     * in commit, so all three see one set of pictures.
     */
    private final List<LocalMedia> selectList = new ArrayList<>();
    private GridImageAdapter adapter;
    /**
     * Minute precision only; commit appends ":00" to the label text so the server gets seconds,
     * e.g. a label ending in "14:30" is sent ending in "14:30:00".
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void initView() {
        // Three columns, stacked vertically.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        // Tapping the grid's add cell opens the camera-or-gallery sheet instead of going straight
        // to the picker.
        adapter = new GridImageAdapter(this, new GridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                choosePictures();
            }
        });
        adapter.setList(selectList);
        // The grid caps at 9, the same total the picker enforces through 9 - selectList.size().
        adapter.setSelectMax(9);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        et_taskcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 500, e.g. 12 typed characters show "12/500".
                tv_content_length.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Item id 1 is the camera and id 2 the gallery; either way the picker may add only the
     * remaining slots, e.g. with 4 pictures chosen it allows 5 more.
     */
    private void choosePictures() {
        ArrayList<SheetItem> items = new ArrayList<>();
        items.add(new SheetItem("拍照", 1));
        items.add(new SheetItem("选择照片", 2));
        IosDialog dialog = new IosDialog(this);
        dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                PictureSelector selector = PictureSelector.create(SocialTaskActivity.this);
                // Any id other than 1 opens the gallery.
                PictureSelectionModel model = which == 1 ? selector.openCamera(PictureMimeType.ofImage()) : selector.openGallery(PictureMimeType.ofImage());
                // With compression on, a picked item may carry a compressed path, which commit
                // prefers over the original path.
                model.theme(R.style.picture_default_style).maxSelectNum(9 - selectList.size()).selectionMode(PictureConfig.MULTIPLE)
                        .compress(true).forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with RESULT_OK adds pictures; a cancelled pick leaves the
        // list as it was.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            // Results are appended, so pictures from earlier picks stay in the grid.
            selectList.addAll(PictureSelector.obtainMultipleResult(data));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a picker for year, month, day, hour and minute, with seconds hidden, starting at the
     * current time; the pick is written into tv_canletime, which commit reads back as the
     * auto-undo time.
     */
    @Event(R.id.ll_canletime)
    private void canletime(View view) {
        TimePickerView picker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tv_canletime.setText(sdf.format(date));
            }
        }).setDate(Calendar.getInstance()).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒").build();
        picker.setTitleText("请选择自动撤销时间");
        picker.show();
    }

    @Event(R.id.commit)
    private void commit(View view) {
        // Trimmed first, so text made only of spaces counts as empty and is rejected.
        String content = et_taskcontent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showWarning("请输入任务内容");
            return;
        }
        // The time comes from the label text, so an empty label stops the post with a warning.
        String time = tv_canletime.getText().toString().trim();
        if (StringUtils.isEmpty(time)) {
            showWarning("请选择自动撤销时间");
            return;
        }
        PostFormBuilder builder = OkhttpHelper.post(this);
        // Each picture becomes a part named social_imgs0, social_imgs1 and so on, with a random
        // .jpeg file name; with no pictures the form carries no file parts.
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia media = selectList.get(i);
            builder.addFile("social_imgs" + i, UUID.randomUUID() + ".jpeg", new File(media.isCompressed() ? media.getCompressPath() : media.getPath()));
        }
        // The loading dialog is shown before the request, and both callbacks below dismiss it
        // before doing anything else.
        showLoging();
        // type "30" is sent with every social task; the minute-precision label gets ":00" added
        // for auto_undo_time.
        builder.url(HttpUrls.RELEASE_SOCIAL_TASK_V2)
                .addParams("content", content)
                .addParams("type", "30")
                .addParams("auto_undo_time", time + ":00")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmisLoging();
                        showWarning("网络错误!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dissmisLoging();
                        JSONObject json = JSON.parseObject(response);
                        String code = json.getString("error_code");
                        // "0000" is the success code; any other code goes to RequestResult.error
                        // together with the server's error_message.
                        if ("0000".equals(code)) {
                            showSuccess("发布成功");
                            // The form is closed first, then the pushed-task list opens with
                            // task_process_state 1.
                            finish();
                            startActivity(new Intent(SocialTaskActivity.this, Activity_TaskList_Pushed.class).putExtra("task_process_state", 1));
                        } else {
                            RequestResult.error(SocialTaskActivity.this, code, json.getString("error_message"));
                        }
                    }
                });
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }
}

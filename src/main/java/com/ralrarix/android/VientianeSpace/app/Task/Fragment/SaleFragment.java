/*
 * Collects a sale task (text, a price, an auto-undo time and up to nine local pictures) and posts
 * it as a multipart form. Pictures arrive from camera capture in takeSuccess or from a message
 * listing paths in oberserMsg, and both go through upFile. upFile keeps picList as picture entries
 * followed by at most one trailing add tile, which is the shape the grid adapter methods expect.
 * Submission does not start from this fragment's own views: an RxBus event with currentItem 1
 * opens a confirmation dialog whose confirm button calls commit. The subscription is made in
 * initEvent and ended in onDestroyView.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixTakePhotoFragment;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralrarix.android.VientianeSpace.Entity.BuySaleCommitBusBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskList_Pushed;
import com.ralrarix.android.VientianeSpace.app.UserCenter.Models.PicModel;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.PhotoBitmapUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

@ContentView(R.layout.fragment_sale)
public class SaleFragment extends MilanixTakePhotoFragment implements UITableViewDelegate {
    /**
     * Backs getInstance, so every call after the first returns the same fragment object.
     */
    private static SaleFragment instance;
    @ViewInject(R.id.sale_recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.pic_count)
    private TextView pic_count;
    /**
     * Grid data source. The add tile is an entry with isAdd true and no url, and it sits last
     * whenever fewer than nine pictures are present.
     */
    public List<PicModel> picList = new ArrayList<>();
    @ViewInject(R.id.tv_canletime)
    public TextView tv_canletime;
    @ViewInject(R.id.et_taskcontent)
    public EditText et_taskcontent;
    @ViewInject(R.id.money)
    public EditText money;
    private TimePickerView canleTime;
    /**
     * Minute precision matches the picker, which hides seconds; commit appends the seconds part.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Held so onDestroyView can end the bus subscription.
     */
    private Disposable disposable2;

    /**
     * Creates the fragment lazily on the first call and caches it in the static field.
     */
    public static SaleFragment getInstance() {
        if (instance == null) {
            instance = new SaleFragment();
        }
        return instance;
    }

    @ViewInject(R.id.tv_content_length)
    TextView tv_content_length;

    @Override
    protected void initView(View view) {
        // Starts with only the add tile, so the grid first shows a single add cell and the picture
        // count is zero.
        picList = new ArrayList<>();
        PicModel picModel = new PicModel();
        picModel.setIsAdd(true);
        picList.add(picModel);
        // Lays the grid out in three columns per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void initEvent() {
        et_taskcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 500, e.g. 37 characters gives "37/500"; the
                // watcher only displays the count and does not limit input.
                tv_content_length.setText(charSequence.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Listens for commit requests; only those with currentItem 1 are handled here, and other
        // values are ignored.
        disposable2 = RxBus.getDefault().toDefaultFlowable(BuySaleCommitBusBean.class, new Consumer<BuySaleCommitBusBean>() {
            @Override
            public void accept(BuySaleCommitBusBean bus) throws Exception {
                if (bus.currentItem == 1) {
                    final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                    dialog.setContentView(R.layout.dialog_two_title);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置为居中
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    dialog.show();
                    // Touches outside are ignored, so only the two buttons close the dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    TextView cancel = dialog.findViewById(R.id.cancel);
                    TextView sure = dialog.findViewById(R.id.sure);
                    TextView title = dialog.findViewById(R.id.title);
                    TextView content = dialog.findViewById(R.id.content);
                    title.setText("确定要发布此任务?");
                    // Only the title is shown; the second text line is hidden.
                    content.setVisibility(View.GONE);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before committing, so it is gone whichever
                            // way commit returns.
                            dialog.dismiss();
                            commit();
                        }
                    });
                }
            }
        });
    }

    /**
     * 提交
     */
    private void commit() {
        // Checks run in order: content, then price, then time. The first empty one shows its
        // warning and returns, so nothing is sent.
        String content = et_taskcontent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showWarningOnMainThread("请输入任务内容");
            return;
        }
        String money1 = money.getText().toString().trim();
        if (StringUtils.isEmpty(money1)) {
            showWarningOnMainThread("请输入价格");
            return;
        }
        String canleTime = tv_canletime.getText().toString().trim();
        if (StringUtils.isEmpty(canleTime)) {
            showWarningOnMainThread("请选择自动撤销时间");
            return;
        }
        // Stored in a field and rebuilt on each commit.
        params = new HashMap<>();
        params.put("content", content);
        params.put("bounty", money1);
        // Fixed type code sent with every sale submission.
        params.put("type", "11");
        // The label holds minutes only, as "yyyy-MM-dd HH:mm", so ":00" adds the seconds part to
        // form a full time value.
        params.put("auto_undo_time", canleTime + ":00");
        PostFormBuilder postFormBuilder = OkhttpHelper.post(getContext());
        for (int i = 0; i < picList.size(); i++) {
            String url = picList.get(i).getUrl();
            // Skips the add tile, which has no url.
            if (StringUtils.isEmpty(url)) {
                continue;
            }
            file = new File(url);
            // Gives each upload a random file name, independent of the local path.
            String fileId = UUID.randomUUID().toString().trim();
            // Part names follow picList indexes. With three pictures they are sale_imgs0,
            // sale_imgs1 and sale_imgs2, because pictures come before the add tile.
            postFormBuilder.addFile("sale_imgs" + i, fileId + ".jpeg", file);
        }
        postFormBuilder
                .url(HttpUrls.RELEASE_SELL_TASK_V2)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a transport error only the loading indicator is cleared; the form
                        // stays as filled in.
                        dissmisLoging();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dissmisLoging();
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("error_code");
                            // "0000" is the success code. Success closes the host activity and
                            // opens the pushed task list with task_process_state 1.
                            if (TextUtils.equals("0000", code)) {
                                showSuccess("发布成功");
                                getActivity().finish();
                                Intent mIntent = new Intent(getContext(), Activity_TaskList_Pushed.class);
                                mIntent.putExtra("task_process_state", 1);
                                startActivity(mIntent);
                            } else {
                                // Any other code is passed, with the server message, to the shared
                                // error handler.
                                RequestResult.error(getActivity(), code, jsonObject.getString("error_message"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });

    }
    @Event(value = {R.id.tv_canletime})
    private void canletime(View view) {
        // Builds a new picker on each tap, starting at the current time, before setting its title
        // and showing it.
        canletime();
        canleTime.setTitleText("请选择自动撤销时间");
        canleTime.show();
    }
    private void canletime() {
        // Writes the chosen date back into the label that commit later reads.
        canleTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tv_canletime.setText(sdf.format(date));
            }
        })
                .setDate(Calendar.getInstance())
                .setDividerColor(Color.RED)
                .setSubmitColor(Color.RED)
                .setCancelColor(Color.RED)
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.5f)
                .isCenterLabel(false)
                .build();
    }
    @Override
    protected void oberserMsg(String action, JSONObject jsonObject) {
        // Only messages typed sale_pic2 are handled; each path in their images array is added one
        // by one.
        if ("sale_pic2".equals(jsonObject.getString("type"))) {
            ArrayList<String> images = (ArrayList<String>) jsonObject.getJSONArray("images").toJavaList(String.class);
            up(images);
        }
    }

    private void onPic() {
        // Passes how many more pictures may be chosen. picList also holds the add tile, so with 4
        // pictures the size is 5 and 5 more are allowed, for nine in total.
        FileUtil.showSelectDialog(SaleFragment.this, "", 10 - picList.size());
    }

    @Override
    public void takeSuccess(String imagePath) {
        // The rotation-corrected path is what is passed to super and stored, so later reads use
        // that file.
        String newPath = PhotoBitmapUtils.amendRotatePhoto(imagePath, getContext());
        super.takeSuccess(newPath);
        upFile(newPath);
    }

    /**
     * Adds each path in order through upFile, so the nine-picture cap applies to each one.
     */
    private void up(ArrayList<String> images) {
        for (int i = 0; i < images.size(); i++) {
            upFile(images.get(i));
        }
    }

    private void upFile(String path) {
        PicModel model = new PicModel();
        model.setIsAdd(false);
        model.setUrl(path);
        // Inserts just before the last entry, which is the add tile, so the tile stays at the end.
        picList.add(picList.size() - 1, model);
        // At ten entries the grid holds nine pictures plus the tile, and removing index 9 drops
        // the tile. E.g. 8 pictures plus the tile is 9 entries; adding one gives 10, and the tile
        // goes.
        if (picList.size() == 10) {
            picList.remove(9);
        }
        // Resets the data source so the grid redraws with the changed list.
        recyclerView.setDataSource(picList);
        pic_count.setText(getPicCount() + "/9");
    }


    /**
     * 获取非addview的数量
     */
    private int getPicCount() {
        // Counts entries that are not the add tile, which gives the picture count shown as n/9.
        int count = 0;
        for (int i = 0; i < picList.size(); i++) {
            if (!picList.get(i).isAdd()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Each cell uses item_add_pic, which holds the pic and delete views.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(root);
    }

    /**
     * Holds the picture and delete views of one grid cell. Taps are handled by listeners set in
     * onBindData, not by the holder's own callbacks.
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
            // Returns false, so long presses are not consumed here.
            return false;
        }
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        // The click listeners below capture this model, so they act on the entry bound here.
        final PicModel model = picList.get(position);

        if (model.isAdd()) {
            viewHolder.pic.setImageResource(R.drawable.addpic);
            viewHolder.delete.setVisibility(View.GONE);
        } else {
            // Decodes the local file at full size each time the cell is bound.
            Bitmap bitmapFromPath = BitmapFactory.decodeFile(model.getUrl());
            viewHolder.pic.setImageBitmap(bitmapFromPath);
            viewHolder.delete.setVisibility(View.VISIBLE);
        }
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isAdd()) {
                    if (picList.size()>9){
                        if (!picList.get(picList.size()-1).isAdd()){
                            showWarning("上传图片已达上限");
                            return;
                        }
                    }
                    // Opens the source selector with the remaining picture allowance.
                    onPic();
                } else {
                    //点击查看大图
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    // Entries with an empty url, the add tile, are left out. Because that tile is
                    // always last, adapter position points to the same picture in this list.
                    for (int i = 0; i < picList.size(); i++) {
                        String url = picList.get(i).getUrl();
                        if (StringUtils.isEmpty(url))
                            continue;
                        list.add(url);
                    }
                    // The browser receives the tapped position, the list of local paths and a flag
                    // marking them as local files.
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("image_type", "image_album");
                    bundle.putSerializable("images", (Serializable) list);
                    bundle.putBoolean("is_local_picture", true);
                    // The loading indicator is shown before the browser starts.
                    showLoging();
                    startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                }
            }
        });
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // position is the one captured when the cell was bound. It is used here as the
                    // index to remove.
                    picList.remove(position);
                    // With nine pictures there is no add tile, so after a removal the last entry
                    // is a picture and a new tile is appended. E.g. deleting one of 9 pictures
                    // leaves 8 pictures plus the tile.
                    if (!picList.get(picList.size() - 1).isAdd()) {
                        PicModel picModel = new PicModel();
                        picModel.setIsAdd(true);
                        picList.add(picModel);
                    }
                    recyclerView.setDataSource(picList);
                    // Keeps the preview list, built on the last picture tap, in step by dropping
                    // the same index when it exists.
                    if (list != null && position < list.size()) {
                        list.remove(position);
                    }
                    // Refreshes the counter from the changed list.
                    pic_count.setText(getPicCount() + "/9");
                } catch (Exception e) {

                }
            }
        });
    }
    /**
     * Paths handed to the image browser; the list is rebuilt on each picture tap.
     */
    List<String> list;
    /**
     * Form fields for commit; files are added to the builder separately.
     */
    private HashMap<String, String> params;

    @Override
    public void onDestroyView() {
        // Ends the RxBus subscription, so bus events after the view is gone no longer open the
        // confirmation dialog here.
        if (disposable2 != null && !disposable2.isDisposed()) {
            disposable2.dispose();
        }
        super.onDestroyView();
    }

}

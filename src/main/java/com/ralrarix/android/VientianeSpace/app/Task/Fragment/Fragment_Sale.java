/*
 * Form for publishing a sale task: the user enters content and a price, picks an auto-undo time,
 * and attaches up to nine local photos shown in a three-column grid. The grid is backed by
 * picList, where photos come first and an "add" placeholder comes last until nine photos are
 * present. Photos arrive from the camera path (takeSuccess) or from a "sale_pic2" message, and
 * both go through upFile. Publishing starts only when an RxBus BuySaleCommitBusBean with
 * currentItem 1 arrives and the user confirms a dialog. commit then validates the fields and posts
 * a multipart form; on success it closes the host activity and opens the pushed-task list.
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
import android.widget.ScrollView;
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

/**
 * 发布出售
 */
@ContentView(R.layout.fragment_sale)
public class Fragment_Sale extends MilanixTakePhotoFragment implements UITableViewDelegate {

    /**
     * Shared instance that getInstance creates lazily; later calls return the same fragment
     * object.
     */
    private static Fragment_Sale instance;

    /**
     * Subscription to the commit bus event; it is disposed in onDestroyView so confirm dialogs
     * stop appearing once the view is gone.
     */
    private Disposable disposable2;

    @ViewInject(R.id.sale_recyclerView)
    private RecyclerView recyclerView;

    /**
     * Fields marked ViewInject are bound from the fragment_sale layout; they are used from
     * initView onward.
     */
    @ViewInject(R.id.et_condition)
    private EditText et_condition;
    @ViewInject(R.id.et_tasktitle)
    private EditText et_tasktitle;
    @ViewInject(R.id.et_taskcontent)
    private EditText et_taskcontent;
    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.money_hint)
    private TextView money_hint;
    @ViewInject(R.id.pic_count)
    private TextView pic_count;
    @ViewInject(R.id.tv_loction)
    TextView tv_loction;


    /**
     * Shows the content length as "n/500"; the TextWatcher in initEvent updates it on every
     * change.
     */
    @ViewInject(R.id.tv_content_length)  // 输入字数提示
    TextView tv_content_length;


    @ViewInject(R.id.tv_canletime)
    private TextView tv_canletime;

    @ViewInject(R.id.linMain)
    private ScrollView linMain;

    /**
     * The same pattern formats the picked time for display, and commit reuses that text as the
     * auto-undo time after adding seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Rebuilt on every tap of the time row by canletime(), so each picker starts at the current
     * time.
     */
    private TimePickerView canleTime;

    private PostFormBuilder post;
    /**
     * Request fields, rebuilt from scratch on each commit.
     */
    private HashMap<String, String> params;

    public static Fragment_Sale getInstance() {
        if (instance == null) {
            instance = new Fragment_Sale();
        }
        return instance;
    }

    /**
     * Grid model: photo entries in insertion order, then one entry with isAdd true while fewer
     * than nine photos exist.
     */
    private List<PicModel> picList;
    /**
     * Reused list of photo paths for the image browser, refilled on each photo tap and trimmed on
     * delete so its indices stay in step.
     */
    List<String> list;

    /**
     * Seeds picList with only the add placeholder, so an empty grid still shows one tappable tile.
     */
    @Override
    protected void initView(View view) {
        picList = new ArrayList<>();
        PicModel picModel = new PicModel(); //添加按钮
        picModel.setIsAdd(true);
        picList.add(picModel);
        // FullyGridLayoutManager with span 3 lays the tiles out three per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void initEvent() {
        et_taskcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_content_length.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only events whose currentItem is 1 open the dialog; any other value is ignored by this
        // fragment.
        disposable2 =
                RxBus.getDefault().toDefaultFlowable(BuySaleCommitBusBean.class,
                        new Consumer<BuySaleCommitBusBean>() {
                            @Override
                            public void accept(final BuySaleCommitBusBean busBean) throws Exception {
                                if (busBean.currentItem == 1) {
                                    final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                                    dialog.setContentView(R.layout.dialog_two_title);
                                    Window window = dialog.getWindow();
                                    window.setGravity(Gravity.CENTER);
                                    WindowManager.LayoutParams lp = window.getAttributes();
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                                    window.setAttributes(lp);
                                    dialog.show();
                                    // Closing by tapping outside is turned off, so the user must
                                    // choose cancel or sure; only sure leads to commit().
                                    dialog.setCanceledOnTouchOutside(false);
                                    TextView cancel = dialog.findViewById(R.id.cancel);
                                    TextView sure = dialog.findViewById(R.id.sure);
                                    TextView title = dialog.findViewById(R.id.title);
                                    TextView content = dialog.findViewById(R.id.content);
                                    title.setText("确定要发布此任务?");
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
                                            dialog.dismiss();
                                            commit();
                                        }
                                    });
                                }

                            }
                        });
    }

    /**
     * Checks content, then price, then time, and stops at the first empty one with its own
     * warning. Photos are optional.
     */
    private void commit() {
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
        String time = tv_canletime.getText().toString().trim();
        if (StringUtils.isEmpty(time)) {
            showWarningOnMainThread("请选择自动撤销时间");
            return;
        }
        params = new HashMap<>();
        params.put("content", content);
        params.put("bounty", money1);
        params.put("type", "11");
        // The picker text has only minutes, so ":00" is appended to send a full seconds field.
        params.put("auto_undo_time", time + ":00");
        PostFormBuilder post = OkhttpHelper.post(getContext());
        // Entries with an empty url are skipped, which always includes the add placeholder. Each
        // file part is named "sale_imgs" plus its list index, so with three photos the parts are
        // sale_imgs0 to sale_imgs2.
        for (int i = 0; i < picList.size(); i++) {
            String url = picList.get(i).getUrl();
            if (StringUtils.isEmpty(url)) {
                continue;
            }
            // 本地图片作为文件添加到表单中
            File file = new File(url);
            // A random UUID file name keeps the uploaded names distinct even when two photos share
            // a local name.
            String uuidString = UUID.randomUUID().toString().trim();
            post.addFile("sale_imgs" + i, uuidString + ".jpeg", file);
        }
        // Parameters and files go to RELEASE_SELL_TASK_V2 in one multipart request; the
        // StringCallback dismisses the loading indicator on both error and response.
        post.url(HttpUrls.RELEASE_SELL_TASK_V2).params(params).build().execute(new
                StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmisLoging();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dissmisLoging();
                            JSONObject json = JSON.parseObject(response);
                            String error_code = json.getString("error_code");
                            // "0000" is the success code; any other code and its error_message are
                            // passed to RequestResult.error.
                            if (TextUtils.equals("0000", error_code)) {
                                showSuccess("发布成功");
                                // The host activity is finished before the pushed-task list is
                                // opened with task_process_state 1.
                                getActivity().finish();
                                Intent intent = new Intent(getContext(), Activity_TaskList_Pushed.class);
                                intent.putExtra("task_process_state", 1);
                                startActivity(intent);
                            } else {
                                RequestResult.error(getActivity(), error_code, json.getString
                                        ("error_message"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Tap handler for the time row: it builds a fresh picker, sets its title and shows it.
     */
    @Event(value = R.id.ll_canleTime)
    private void canletime(View view) {
        canletime();
        canleTime.setTitleText("请选择自动撤销时间");
        canleTime.show();
    }

    /**
     * Wheels show year through minute, with seconds turned off by the last false in setType, to
     * match the "yyyy-MM-dd HH:mm" format.
     */
    private void canletime() {
        canleTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tv_canletime.setText(sdf.format(date));
            }
        }).setDate(Calendar.getInstance()).setDividerColor(Color.RED).setSubmitColor(Color.RED)
                .setCancelColor(Color.RED).setContentTextSize(18).setType(new boolean[]{true,
                true, true, true, true, false}).setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.5f).isCenterLabel(false).build();
    }

    /**
     * Only messages whose JSON type is "sale_pic2" are handled; their "images" array holds file
     * paths that are each added through up().
     */
    @Override
    protected void oberserMsg(String type, JSONObject jo) {
        if ("sale_pic2".equals(jo.getString("type"))) {
            ArrayList<String> list = (ArrayList<String>) jo.getJSONArray("images").toJavaList(String.class);
            up(list);
        }
    }

    private void onPic() {
        // The remaining allowance is 10 minus the grid size, which counts the add tile. Example:
        // three photos plus the add tile gives 10 - 4 = 6 more.
        FileUtil.showSelectDialog(this, "", 10 - picList.size());
    }

    @Override
    public void takeSuccess(String path) {
        // The photo's rotation is corrected first, so both the parent class and the grid receive
        // the corrected path.
        path = PhotoBitmapUtils.amendRotatePhoto(path, getContext());
        super.takeSuccess(path);
        upFile(path);
    }

    private void up(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            upFile(s);
        }
    }

    /**
     * Adds one photo to the grid and refreshes the grid and the "n/9" counter.
     */
    private void upFile(String url) {
        PicModel picModel = new PicModel();
        picModel.setIsAdd(false);
        picModel.setUrl(url);
        // Inserting at size - 1 places the photo just before the add placeholder, which keeps that
        // tile last.
        picList.add(picList.size() - 1, picModel);
        // Eight photos plus add is nine items, and adding one makes ten; removing index 9 drops
        // the add tile, leaving nine photos and no way to add more.
        if (picList.size() == 10) { // 如果是9个就把最后的那个add移除掉
            picList.remove(9);
        }
        recyclerView.setDataSource(picList);
        pic_count.setText(getPicCount() + "/9");
    }

    /**
     * Counts only entries that are not the add placeholder, so the result is the number of photos,
     * from 0 to 9.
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
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent,
                                                                               int viewType) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(v);
    }

    /**
     * The position is captured as final and reused by the click listeners below, so it refers to
     * the list as it was when bound. setDataSource is called after every change to keep it
     * current.
     */
    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final PicModel picModel = picList.get(position);
        // The add tile shows the addpic drawable and no delete icon; photo tiles decode the local
        // file at full size.
        if (picModel.isAdd()) {
            viewHolder.pic.setImageResource(R.drawable.addpic);
            viewHolder.delete.setVisibility(View.GONE);
        } else {
            Bitmap b = BitmapFactory.decodeFile(picModel.getUrl());
            viewHolder.pic.setImageBitmap(b);
            viewHolder.delete.setVisibility(View.VISIBLE);
        }
        viewHolder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picModel.isAdd()) {
                    // The limit warning is shown only when the list has more than nine items and
                    // ends with a photo; otherwise the picker opens.
                    if (picList.size() > 9) {
                        // 最后一项不是添加按钮时，说明已满9张，提示上限
                        if (!picList.get(picList.size() - 1).isAdd()) {
                            showWarning("上传图片已达上限");
                            return;
                        }
                    }
                    onPic();
                } else {
                    // Builds the browser's path list from non-empty urls. Because photos come
                    // before the add tile, the adapter position equals the photo's index in this
                    // list.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    for (int i = 0; i < picList.size(); i++) {
                        String url = picList.get(i).getUrl();
                        if (StringUtils.isEmpty(url)) {
                            continue;
                        }
                        list.add(url);
                    }
                    Bundle bundle = new Bundle();
                    // 传递自定义参数
                    bundle.putInt("position", position);
                    bundle.putString("image_type", "image_album");
                    bundle.putSerializable("images", (Serializable) list);
                    bundle.putBoolean("is_local_picture", true);

                    // The loading indicator is shown before the image browser is launched.
                    showLoging();
                    startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                }
            }
        });
        // Deleting removes the entry at the bound position. If the list then ends with a photo, an
        // add tile is appended again. Example: nine photos, delete one, eight photos remain and
        // the add tile returns.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    picList.remove(position);
                    PicModel picModel = picList.get(picList.size() - 1);
                    if (!picModel.isAdd()) {
                        picModel = new PicModel();
                        picModel.setIsAdd(true);
                        picList.add(picModel);
                    }
                    recyclerView.setDataSource(picList);
                    // Mirrors the deletion in the browser path list when it already holds that
                    // index, keeping later positions aligned.
                    if (list != null && position < list.size()) {
                        list.remove(position);
                    }
                    pic_count.setText(getPicCount() + "/9");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Holds the image and delete views of an item_add_pic tile; taps are handled by the listeners
     * set in onBindData.
     */
    private class ViewHolder extends BaseViewHolder {
        // 定义控件
        private ImageView pic;
        private ImageView delete;

        //构造器
        public ViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.pic);
            delete = itemView.findViewById(R.id.delete);
        }

        /**
         * Left empty; taps on a tile are handled by the listeners attached in onBindData.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * The bus subscription is disposed before the parent tears down the view, so a late commit
     * event cannot open a dialog without a live context.
     */
    @Override
    public void onDestroyView() {
        if (null != disposable2 && !disposable2.isDisposed()) {
            disposable2.dispose();
        }
        super.onDestroyView();
    }

}

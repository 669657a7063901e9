/*
 * Builds a form for publishing a task: title, content, conditions, place, number of takers,
 * reward, and auto-cancel and finish times, plus up to eight attached photos. Photos arrive from
 * the camera or from an app message and are kept in picList, which is shown as a four-column grid
 * with a trailing "add" placeholder. On submit, any photo paths are first uploaded one by one to
 * Alibaba Cloud OSS using temporary STS credentials. Only after the last upload succeeds is the
 * form checked and posted as JSON. A Baidu location client runs for the life of the view and
 * supplies the province and city sent with the task.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixTakePhotoFragment;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.UI.SearchAddressActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.Models.PicModel;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 找车
 */
@ContentView(R.layout.fragment_buy)
public class FindCarFragment extends MilanixTakePhotoFragment implements UITableViewDelegate,BDLocationListener {
    @ViewInject(R.id.money_hint)
    private TextView money_hint;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.pic_count)
    private TextView pic_count;
    /**
     * Holds the attached photos in display order, followed by one placeholder whose isAdd flag is
     * true while fewer than eight photos are attached; with eight photos the placeholder is
     * dropped.
     */
    private List<PicModel> picList;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.ll_address)
    LinearLayout ll_address;
    @ViewInject(R.id.tv_canletime)
    private TextView tv_canletime;
    @ViewInject(R.id.tv_finshtime)
    private TextView tv_finshtime;
    @ViewInject(R.id.et_taskcontent)
    private EditText et_taskcontent;
    @ViewInject(R.id.et_tasktitle)
    private EditText et_tasktitle;
    @ViewInject(R.id.et_peoplenum)
    private EditText et_peoplenum;
    @ViewInject(R.id.et_condition)
    private EditText et_condition;
    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.linMain)
    private ScrollView linMain;
    @ViewInject(R.id.tv_loction)
    TextView tv_loction;
    /**
     * Set only by the "address" message in oberserMsg; they stay null until an address has been
     * chosen.
     */
    private String tasklatitude;
    private String tasklongitude;
    private TimePickerView canleTime;
    private TimePickerView finishTime;
    /**
     * Minute-precision format shared by both pickers; commit appends ":00" to the result to supply
     * the seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private LocationClient mLocClient;
    private BDLocation myloction;
    /**
     * Photo paths collected on each submit; uploadFile walks through them by index.
     */
    private List<String> list;
    /**
     * Serves both as the index of the next path in list to upload and as the count of uploads that
     * have finished; onCommit resets it to 0.
     */
    int imagenum = 0;
    /**
     * Collects the result string of each finished upload, in the same order as list, and is sent
     * as task_imgs.
     */
    JSONArray imagelist = new JSONArray();
    private JSONObject taskobject;

    @Override
    protected void initView(View view) {
        // The location client needs the registered listener and its options set before start();
        // onDestroyView stops it again.
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Seeds the grid with the lone placeholder, so picList is never empty and its last entry
        // can always be checked.
        picList = new ArrayList<>();
        PicModel picModel = new PicModel();
        picModel.setIsAdd(true);
        picList.add(picModel);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 4));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void initEvent() {
        // The fee hint is shown only while the reward field has focus and is cleared when focus
        // leaves it.
        money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    money_hint.setText("建议增加5%~10%的服务费，提高接单率");
                } else {
                    money_hint.setText("");
                }
            }
        });

    }

    @Event(R.id.submit)
    private void onCommit(View view) {
        // The collection list and the upload state are reset on every tap, so a second submit
        // starts over instead of appending to the previous attempt.
        if (list == null) {
            list = new ArrayList<String>();
        }
        list.clear();
        // 重置上传状态
        imagenum = 0;
        imagelist.clear();
        // A size of 1 means only the placeholder is present, so the task is posted straight away
        // without contacting OSS.
        if (picList != null && picList.size() > 1) {
            for (int i = 0; i < picList.size(); i++) {
                try {
                    // Entries with an empty url, such as the placeholder, are skipped, so list
                    // holds only real photo paths.
                    if (!StringUtils.isEmpty(picList.get(i).getUrl())) {
                        list.add(picList.get(i).getUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (list.size() > 0) {
                getOss();
            } else {
                commit();
            }
        } else {
            commit();
        }
    }

    private void getOss() {
        EGRequestParams params = new EGRequestParams();
        // Fetches STS credentials from the server; the OSS client is built only after they arrive,
        // and the first upload is started from there.
        HttpHelper.get((MilanixActivity) getActivity(), HttpUrls.OSS_GET_TOKEN, params, new HttpHelper.Ok() {
            @Override
            public void success(String res) {
                JSONObject oss = JSON.parseObject(res);
                final String access_key_id = oss.getString("access_key_id");
                final String access_key_secret = oss.getString("access_key_secret");
                final String security_token = oss.getString("security_token");
                // The OSS client is built and the first upload started on a new worker thread
                // rather than in the callback; later uploads and commit run in the upload
                // callbacks.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        OSSStsTokenCredentialProvider ossStsTokenCredentialProvider = new OSSStsTokenCredentialProvider(access_key_id, access_key_secret, security_token);
                        // The endpoint can be overridden by a system property and otherwise falls
                        // back to the Beijing endpoint given here.
                        OSS oss = new OSSClient(getActivity(), System.getProperty("vientiane.oss_endpoint", "http://oss-cn-beijing.aliyuncs.com"), ossStsTokenCredentialProvider);
                        uploadFile(oss, list.get(imagenum));
                    }
                }).start();
            }

            @Override
            public void complete(String res) {
            }
        });
    }

    /**
     * oss 上传文件
     */
    private void uploadFile(final OSS oss, String picurl) {
        Log.e("imagepath", picurl);
        HttpHelper.upFile((MilanixActivity) getActivity(), oss, picurl, new HttpHelper.Ok() {
            @Override
            public void success(String res) {
                // Uploads run strictly one after another: each success queues the next index. With
                // three paths, imagenum goes 1, 2, 3, and at 3 it equals list.size(), so commit
                // runs.
                imagelist.add(res);
                imagenum++;
                if (imagenum == list.size()) {
                    commit();
                } else {
                    uploadFile(oss, list.get(imagenum));
                }
            }

            @Override
            public void complete(String res) {
                // Only success moves the chain forward; this callback just logs, so an upload that
                // never reports success leaves commit uncalled.
                Log.e("imagecomplete", "");
            }
        });
    }

    @Event(R.id.ll_address)
    private void address(View view) {
        // The chosen place comes back later as an "address" message handled in oberserMsg.
        startActivity(SearchAddressActivity.class, "任务地点");
    }

    @Event(R.id.ll_canletime)
    private void canletime(View view) {
        // A new picker is built on every tap, so each one opens at the current time.
        canletime();
        canleTime.setTitleText("请选择自动撤销时间");
        canleTime.show();
    }

    @Event(R.id.ll_finshtime)
    private void finshtime(View view) {
        finshtime();
        finishTime.setTitleText("请选择完成时间");
        finishTime.show();
    }

    /**
     * 发布任务
     */
    private void commit() {
        // Fields are checked in form order and the first empty one shows its warning and stops the
        // submit; showWarningOnMainThread is used because commit can run on an upload callback.
        String tasktitle = et_tasktitle.getText().toString().trim();
        if (StringUtils.isEmpty(tasktitle)) {
            showWarningOnMainThread("请输入任务标题");
            return;
        }

        String taskcontent = et_taskcontent.getText().toString().trim();
        if (StringUtils.isEmpty(taskcontent)) {
            showWarningOnMainThread("请输入任务内容");
            return;
        }

        String taskcondition = et_condition.getText().toString().trim();
        if (StringUtils.isEmpty(taskcondition)) {
            showWarningOnMainThread("请输入任务条件");
            return;
        }

        String address = tv_address.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            showWarningOnMainThread("请选择任务地点");
            return;
        }

        String receivers_num = et_peoplenum.getText().toString().trim();
        if (StringUtils.isEmpty(receivers_num)) {
            showWarningOnMainThread("请输入接单人数");
            return;
        }
        String price = money.getText().toString().trim();
        if (StringUtils.isEmpty(price)) {
            showWarningOnMainThread("请输入悬赏金额");
            return;
        }
        String canleTime = tv_canletime.getText().toString().trim();
        if (StringUtils.isEmpty(canleTime)) {
            showWarningOnMainThread("请选择自动撤销时间");
            return;
        }
        String finishTime = tv_finshtime.getText().toString().trim();
        if (StringUtils.isEmpty(finishTime)) {
            showWarningOnMainThread("请选择完成时间");
            return;
        }
        JSONObject taskjson = new JSONObject();
        // Province and city come from the latest location fix and are sent as empty strings if no
        // fix has arrived yet.
        taskjson.put("province", myloction == null ? "" : myloction.getProvince());
        taskjson.put("city", myloction == null ? "" : myloction.getCity());
        taskjson.put("title", tasktitle);
        taskjson.put("content", taskcontent);
        taskjson.put("type", "21");
        taskjson.put("text_condition", taskcondition);
        taskjson.put("price", price);
        taskjson.put("auto_cancel_time", canleTime + ":00");
        taskjson.put("finish_time", finishTime + ":00");
        taskjson.put("receivers_num", receivers_num);
        taskjson.put("longitude", tasklongitude);
        taskjson.put("latitude", tasklatitude);
        taskjson.put("position", address);
        taskjson.put("task_imgs", imagelist);
        // The server reply is parsed and kept in taskobject.
        HttpHelper.post2((MilanixActivity) getActivity(), HttpUrls.ADD_TASK_BUY, taskjson, new HttpHelper.Ok() {
            @Override
            public void success(String res) {
                Log.e("taskback", res);
                taskobject = JSONObject.parseObject(res);
            }

            @Override
            public void complete(String res) {
            }
        });
    }

    /**
     * 自动撤销时间选择器
     */
    private void canletime() {
        //时间选择器
        canleTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tv_canletime.setText(sdf.format(date));
            }
        }).
                setDate(Calendar.getInstance())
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

    /**
     * 任务完成时间 选择器
     */
    private void finshtime() {
        //时间选择器
        finishTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tv_finshtime.setText(sdf.format(date));

            }
        }).
                setDate(Calendar.getInstance())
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
    protected void oberserMsg(String type, JSONObject jsonObject) {
        // Messages are routed by the "type" field inside the payload, not by the type parameter.
        if ("sale_pic".equals(jsonObject.getString("type"))) {
            JSONArray imgjsonarry = jsonObject.getJSONArray("images");
            up(imgjsonarry);
        } else if ("address".equals(jsonObject.getString("type"))) {
            // The place name is read from the "postion" key, and the coordinates are stored for
            // commit.
            tv_address.setText(jsonObject.getString("postion"));
            tasklatitude = jsonObject.getString("latitude");
            tasklongitude = jsonObject.getString("longitude");
        }

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parrent, int viewType) {
        // Inflated without a parent view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        final ViewHolder holder1 = (ViewHolder) holder;
        final PicModel model = picList.get(position);
        // The placeholder shows the add icon with no delete button; a photo entry is decoded from
        // its file path at full size on every bind.
        if (model.isAdd()) {
            holder1.pic.setImageResource(R.drawable.addpic);
            holder1.delete.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(model.getUrl());
            holder1.pic.setImageBitmap(bitmap);
            holder1.delete.setVisibility(View.VISIBLE);
        }
        holder1.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isAdd()) {
                    // Eight entries with a photo in the last slot means the list holds eight
                    // photos and no placeholder, so picking is refused.
                    if (picList.size() == 8) {
                        if (!picList.get(picList.size() - 1).isAdd()) {
                            showWarning("上传图片已达上限");
                            return;
                        }
                    }
                    onPic();
                }
            }
        });
        holder1.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry at the position captured when this row was bound. If the list
                // then ends with a photo, as after deleting one of eight, a placeholder is
                // appended so more can be added.
                picList.remove(position);
                if (!picList.get(picList.size() - 1).isAdd()) {
                    PicModel addpic = new PicModel();
                    addpic.setIsAdd(true);
                    picList.add(addpic);
                }
                recyclerView.setDataSource(picList);
                pic_count.setText(getPicCount() + "/8");
            }
        });

    }

    /**
     * 选择图片
     */
    private void onPic() {
        // Limits how many images may be picked in one go, up to 8 in all; with 3 photos plus the
        // placeholder the size is 4, allowing 5.
        FileUtil.showSelectDialog(this, "", (9 - picList.size()));
    }

    @Override
    public void takeSuccess(String imgPath) {
        // A single camera shot goes through the same path as a picked image.
        super.takeSuccess(imgPath);
        upFile(imgPath);
    }

    /**
     * 添加多张照片到列表
     */
    private void up(JSONArray json) {
        // Adds the paths one at a time through upFile, which enforces the eight-photo cap.
        for (int i = 0; i < json.size(); i++) {
            upFile(json.get(i).toString());
        }
    }

    /**
     * 添加单张照片到列表
     */
    private void upFile(String url) {
        PicModel picModel = new PicModel();
        picModel.setIsAdd(false);
        picModel.setUrl(url);
        // Inserting before the last entry keeps the placeholder at the end. With seven photos plus
        // the placeholder the size becomes 9, and removing the last entry drops the placeholder,
        // leaving eight photos.
        picList.add(picList.size() - 1, picModel);
        if (picList.size() == 9) {
            picList.remove(picList.size() - 1);
        }
        recyclerView.setDataSource(picList);
        pic_count.setText(getPicCount() + "/8");
    }

    /**
     * 获取添加的照片个数
     */
    private int getPicCount() {
        // Counts only real photos, so the placeholder never counts toward the "/8" shown.
        int count = 0;
        for (int i = 0; i < picList.size(); i++) {
            if (!picList.get(i).isAdd()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Holds the photo and delete views for one grid cell; its own click handlers do nothing
     * because onBindData attaches the listeners.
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


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Keeps the latest fix for commit and shows its city.
        if (bdLocation != null) {
            myloction = bdLocation;
            Log.e("bdLocation", bdLocation.getCity() + "--" + bdLocation.getProvince());
            tv_loction.setText(bdLocation.getCity());
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the client started in initView so location callbacks do not reach views that are
        // being destroyed.
        mLocClient.stop();
        super.onDestroyView();
    }
}

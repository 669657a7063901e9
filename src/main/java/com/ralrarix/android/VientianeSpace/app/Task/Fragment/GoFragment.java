/*
 * Collects a task post (title, content, condition, reward, auto-cancel time, up to eight pictures
 * and the current province and city) and sends it to the server. Picture paths arrive from the
 * camera, from a broadcast message or from the picker, and are kept in picList in front of a
 * trailing "add" placeholder that a four-column grid shows. Pressing commit resets the upload
 * state. If any picture path is present, it fetches temporary storage credentials and uploads the
 * pictures one after another on a background thread. The returned values are gathered in order,
 * and commit() posts the JSON once every upload has succeeded. A Baidu location client runs from
 * initView to onDestroyView and keeps the latest fix for the post.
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
 * Binds the layout by annotation, acts as the grid's data delegate for picture cells and receives
 * location fixes as the listener registered in initView.
 */
@ContentView(R.layout.fragment_sale)
public class GoFragment extends MilanixTakePhotoFragment implements UITableViewDelegate, BDLocationListener {
/**
 * Created lazily by getInstance; later calls return this same fragment.
 */
private static GoFragment instance;
    @ViewInject(R.id.sale_recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.et_taskcontent)
    private EditText et_taskcontent;
    @ViewInject(R.id.et_tasktitle)
    private EditText et_tasktitle;
    @ViewInject(R.id.et_condition)
    private EditText et_condition;

    @ViewInject(R.id.money)
    private EditText money;
    /**
     * Picture cells in display order. Pictures come first, followed by at most one placeholder
     * (isAdd true), which is dropped only while eight pictures are held.
     */
    private List<PicModel> picList;
    @ViewInject(R.id.pic_count)
    private TextView pic_count;
    private LocationClient mLocClient;
    /**
     * Latest non-null location fix; stays null until the first fix arrives.
     */
    private BDLocation myloction;
    @ViewInject(R.id.tv_loction)
    TextView tv_loction;
    /**
     * Minute precision; commit() appends the seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    @ViewInject(R.id.linMain)
    private ScrollView linMain;
    private TimePickerView canleTime;
    @ViewInject(R.id.tv_canletime)
    private TextView tv_canletime;
    @Event(R.id.btn_commit)
    private void onCommit(View view) {
        // The upload state (paths, counter, results) is reset on every press, so a second press
        // starts the chain from the first picture again.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        imagenum = 0;
        imagelist.clear();
        if (picList != null) {
            // A size of 1 can only be the lone placeholder, so no upload is needed and the post
            // goes straight out.
            if (picList.size() > 1) {
                for (int i = 0; i < picList.size(); i++) {
                    try {
                        // The placeholder never has setUrl called, so entries with an empty URL
                        // are skipped and only picture paths are queued.
                        if (!StringUtils.isEmpty(picList.get(i).getUrl())) {
                            list.add(picList.get(i).getUrl());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // Pictures go out first; commit() is then reached from uploadFile once the last
                // one succeeds.
                if (list.size()>0) {
                    getOss();
                }else{
                    commit();
                }
            }else{
                commit();
            }
        }else{
            commit();
        }

    }
    /**
     * Fields are checked in screen order. The first empty one shows its warning and stops the
     * post. Province and city come from the last location fix received, empty before any fix.
     */
    private void commit() {
        String title = et_tasktitle.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showWarningOnMainThread("请输入任务标题");
            return;
        }
        String content = et_taskcontent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showWarningOnMainThread("请输入任务内容");
            return;
        }
        String condition = et_condition.getText().toString().trim();
        if (StringUtils.isEmpty(condition)) {
            showWarningOnMainThread("请输入任务条件");
            return;
        }
        String price = money.getText().toString().trim();
        if (StringUtils.isEmpty(price)) {
            showWarningOnMainThread("请输入悬赏金额");
            return;
        }
        String cancel_time = tv_canletime.getText().toString().trim();
        if (StringUtils.isEmpty(cancel_time)) {
            showWarningOnMainThread("请选择自动撤销时间");
            return;
        }
        JSONObject object = new JSONObject();
        // With no fix yet, both fields are sent as empty strings instead of failing.
        object.put("province", myloction == null ? "" : myloction.getProvince());
        object.put("city", myloction == null ? "" : myloction.getCity());
        object.put("title", title);
        object.put("content", content);
        object.put("type", "20");
        object.put("text_condition", condition);
        object.put("price", price);
        // The picker text reads yyyy-MM-dd HH:mm, and ":00" turns it into a full yyyy-MM-dd
        // HH:mm:ss value.
        object.put("auto_cancel_time",cancel_time+":00");
        // Holds the upload results in the same order as the pictures. It is an empty array when no
        // picture was uploaded, because onCommit cleared it.
        object.put("task_imgs", imagelist);
        HttpHelper.post2((MilanixActivity) getActivity(), HttpUrls.ADD_TASK_SALE, object, new HttpHelper.Ok() {
            @Override
            public void success(String t) {
                Log.e("taskback", t);
                // The parsed server reply is kept in taskobject; the success callback does nothing
                // else.
                taskobject = JSONObject.parseObject(t);
            }

            @Override
            public void complete(String t) {

            }
        });
    }

    private JSONObject taskobject;
    @Event(R.id.canle_tiem)
    private void canletime(View view){
        // The picker is rebuilt on every tap, so it always opens at the current time. Its
        // selection is written to tv_canletime in sdf's format.
        canletime();
        canleTime.setTitleText("请选择自动撤销时间");
        canleTime.show();
    }
    private void canletime(){

        // Shows year, month, day, hour and minute columns with seconds hidden, which matches sdf's
        // minute precision.
        canleTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tv_canletime.setText(sdf.format(date));
            }
        })

                .setDate(Calendar.getInstance())// 如果不设置的话，默认是系统时间
                .setDividerColor(Color.RED).setSubmitColor(Color.RED)
                .setCancelColor(Color.RED)
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.5f)
                .isCenterLabel(false)
                .build();
    }
    /**
     * Index into list of the next picture to upload and, after each success, the count of finished
     * uploads.
     */
    int imagenum = 0;

    JSONArray imagelist = new JSONArray();
    private void getOss() {
        EGRequestParams params = new EGRequestParams();
        // Asks the server for temporary credentials (key id, secret, security token). Only the
        // success callback continues the flow.
        HttpHelper.get((MilanixActivity) getActivity(), HttpUrls.OSS_GET_TOKEN, params, new HttpHelper.Ok() {
            @Override
            public void success(String t) {
                JSONObject object = JSON.parseObject(t);
                final String access_key_id = object.getString("access_key_id");
                final String access_key_secret = object.getString("access_key_secret");
                final String security_token = object.getString("security_token");
                // The storage client is built and the first upload started off the main thread.
                // imagenum is 0 here because onCommit reset it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(access_key_id, access_key_secret, security_token);

                        // The endpoint can be overridden through a system property; otherwise the
                        // Beijing region endpoint is used.
                        String endpoint = System.getProperty("vientiane.oss_endpoint", "https://oss-cn-beijing.aliyuncs.com");
                        OSS oss = new OSSClient(getActivity(), endpoint, credentialProvider);

                        uploadFile(oss, list.get(imagenum));
                    }
                }).start();
            }

            @Override
            public void complete(String t) {

            }
        });
    }

    /**
     * Local paths of the pictures to upload, filled by onCommit.
     */
    List<String> list;


    /**
     * Uploads one file and, on success, chains to the next, so uploads run strictly one at a time
     * and results keep their order. Only success advances the chain, since complete just logs.
     */
    private void uploadFile(final OSS oss, String file) {
        Log.e("imagepath", file);
        HttpHelper.upFile((MilanixActivity) getActivity(), oss, file, new HttpHelper.Ok() {
            @Override
            public void success(String t) {
                Log.e("image", "--" + t);
                imagelist.add(t);
                // Example with three paths: after the third success imagenum is 3, which equals
                // list.size(), so commit() posts instead of uploading again.
                imagenum++;
                Log.e("imagenum", imagenum + "");
                if (imagenum == list.size()) {
                    commit();
                } else {
                    uploadFile(oss, list.get(imagenum));
                }
            }

            @Override
            public void complete(String t) {
                Log.e("imagecomplete", "");
            }
        });
    }
    public static GoFragment getInstance() {
        if (instance == null) {
            instance = new GoFragment();
        }
        return instance;
    }
    @Override
    protected void initView(View view) {
        // The listener is registered before start() so the first fix reaches onReceiveLocation.
        // The address option is needed for getProvince and getCity to be filled.
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(this); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // The grid starts with only the placeholder, which gives the add button with zero
        // pictures.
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
        // While the reward field has focus, a hint suggests adding a 5–10% service fee; the hint
        // is cleared when focus leaves.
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
    @ViewInject(R.id.money_hint)
    private TextView money_hint;

    @Override
    protected void oberserMsg(String tag, JSONObject msg) {
        // A message of type "sale_pic2" carries an "images" array of file paths. Each path is
        // added as a picture.
        String type = msg.getString("type");
        if ("sale_pic2".equals(type)) {
            up(msg.getJSONArray("images"));
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindData(BaseViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final PicModel model = picList.get(position);
        // A placeholder shows the add icon without a delete button. A picture is decoded from its
        // stored file path.
        if (model.isAdd()) {
            holder.pic.setImageResource(R.drawable.addpic);
            holder.delete.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(model.getUrl());
            holder.pic.setImageBitmap(bitmap);
            holder.delete.setVisibility(View.VISIBLE);
        }
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isAdd()) {
                    // Eight entries whose last entry is not a placeholder means eight pictures are
                    // already held, so nothing more can be added.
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
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured when the cell was bound. When the list was full, with
                // eight pictures and no placeholder, removing one leaves a picture at the end, so
                // a placeholder is appended again: 8 pictures become 7 pictures plus the
                // placeholder.
                picList.remove(position);
                if (!picList.get(picList.size() - 1).isAdd()) {
                    PicModel picModel = new PicModel();
                    picModel.setIsAdd(true);
                    picList.add(picModel);
                }
                recyclerView.setDataSource(picList);
                pic_count.setText(getPicCount() + "/8");
            }
        });
    }

    private void onPic() {
        // Limits how many pictures can be selected, up to 8 in all. For example, 3 pictures plus
        // the placeholder gives 9 - 4 = 5.
        FileUtil.showSelectDialog(this, "", 9-picList.size());
    }

    /**
     * Holds the picture view and its delete button for one grid cell. Both clicks are handled
     * through listeners set in onBindData, not through the holder's own handlers.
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

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Null fixes are ignored, so the last good location and city label are kept.
        if (location != null) {
            myloction = location;
            Log.e("bdLocation", location.getCity() + "--" + location.getProvince());
            tv_loction.setText(location.getCity());
        }
    }

    @Override
    public void takeSuccess(String path) {
        super.takeSuccess(path);
        // A photo taken with the camera joins the grid the same way as a picked image.
        upFile(path);
    }

    private void up(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            upFile(array.get(i).toString());
        }
    }

    /**
     * Inserting at size()-1 places the new picture just before the placeholder. Example: 7
     * pictures plus the placeholder is 8 entries; adding one makes 9, so the placeholder is
     * removed and 8 pictures remain. The count label is refreshed each time.
     */
    private void upFile(String path) {
        PicModel picModel = new PicModel();
        picModel.setIsAdd(false);
        picModel.setUrl(path);
        picList.add(picList.size() - 1, picModel);
        if (picList.size() == 9) {
            picList.remove(picList.size() - 1);
        }
        recyclerView.setDataSource(picList);
        pic_count.setText(getPicCount() + "/8");
    }

    /**
     * Counts entries whose isAdd is false, so the placeholder is never counted.
     */
    private int getPicCount() {
        int picCount = 0;
        for (int i = 0; i < picList.size(); i++) {
            if (!picList.get(i).isAdd()) {
                picCount++;
            }
        }
        return picCount;
    }

    @Override
    public void onDestroyView() {
        // Stops the client started in initView so it no longer delivers fixes after the view is
        // gone.
        mLocClient.stop();
        super.onDestroyView();
    }
}

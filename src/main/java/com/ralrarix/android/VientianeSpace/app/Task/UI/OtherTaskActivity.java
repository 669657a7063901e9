/*
 * Builds and submits a task form: title, content, conditions, address, receiver count, price,
 * auto-cancel and finish times, plus up to 8 local photos shown in a grid whose tail is an "add"
 * tile. On submit, the local photo paths are gathered, a temporary credential is fetched, and the
 * photos are uploaded one at a time, each success starting the next. After the last upload,
 * commit() checks every field and posts the task as JSON with the upload results in task_imgs.
 * Province and city come from the latest location fix, while the address and its coordinates
 * arrive from another screen through oberserMsg. The uploading flag stops overlapping upload
 * chains.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.content.Intent;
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
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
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

@ContentView(R.layout.fragment_buy)
public class OtherTaskActivity extends MilanixTakePhotoActivity implements UITableViewDelegate,BDLocationListener {
    @ViewInject(R.id.tv_finshtime)
    private TextView tv_finshtime;
    @ViewInject(R.id.tv_canletime)
    private TextView tv_canletime;
    @ViewInject(R.id.pic_count)
    private TextView pic_count;
    private List<PicModel> picList;
    /**
     * Formats picker results to the minute, the text that commit later reads back and extends with
     * seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @ViewInject(R.id.money)
    private EditText money;
    @ViewInject(R.id.money_hint)
    private TextView money_hint;
    @ViewInject(R.id.et_tasktitle)
    private EditText et_tasktitle;
    @ViewInject(R.id.et_taskcontent)
    private EditText et_taskcontent;
    @ViewInject(R.id.et_condition)
    private EditText et_condition;
    @ViewInject(R.id.et_peoplenum)
    private EditText et_peoplenum;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.linMain)
    private ScrollView linMain;
    @ViewInject(R.id.tv_loction)
    TextView tv_loction;
    @ViewInject(R.id.ll_address)
    LinearLayout ll_address;
    private LocationClient mLocClient;
    private BDLocation myloction;
    private TimePickerView canleTime;
    private TimePickerView finishTime;
    /**
     * Both the index into list of the next path to upload and the count of uploads done in the
     * current chain.
     */
    int imagenum = 0;
    /**
     * Local photo paths collected for the current submit, in grid order.
     */
    private List<String> list;
    /**
     * True while an upload chain runs, from its start to its end (the last upload or a failed one).
     */
    private volatile boolean uploading;
    /**
     * Upload results in the same order as list, sent as task_imgs.
     */
    JSONArray imagelist = new JSONArray();

    /**
     * Set only by an address message in oberserMsg, so both stay null until an address is picked.
     */
    private String tasklatitude;
    private String tasklongitude;
    private JSONObject taskobject;
    @Override
    protected void initView() {
        // Location updates arrive in onReceiveLocation; commit reads province and city from the
        // last fix, so a commit before any fix stops with a warning.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // The list starts with just the "add" tile, so size 1 means no photos; photos are inserted
        // before that tile.
        picList = new ArrayList<>();
        PicModel model = new PicModel();
        model.setIsAdd(true);
        picList.add(model);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void initEvent() {
        // The fee hint is shown only while the price field has focus and cleared when it loses
        // focus.
        money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    money_hint.setText("建议增加5%~10%的服务费，提高接单率");
                } else {
                    money_hint.setText("");
                }

            }
        });
    }

    @Event(value = R.id.ll_commit)
    private void onCommit(View v) {
        // A press while an upload chain runs is ignored, as the chain uses the state reset below.
        if (uploading) {
            return;
        }
        // The path list, counter and results are reset on every press, so a new submit starts its
        // uploads from the first photo.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        imagenum = 0;
        imagelist.clear();
        // Size 1 is the "add" tile alone, which means no photo was picked; with 8 photos the tile
        // is gone but size is still above 1.
        if (picList != null && picList.size() > 1) {
            for (int i = 0; i < picList.size(); i++) {
                try {
                    // The "add" tile carries no path, so it is skipped here; only real photo paths
                    // reach the upload chain.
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
                // With no photo paths there is nothing to upload and the form goes straight to
                // checks and posting.
                commit();
            }
        } else {
            showWarning("请上传照片");
        }
    }

    /**
     * Fetches a short-lived key id, secret and security token, then starts the upload chain with a
     * client built from them.
     */
    private void getOss() {
        EGRequestParams params = new EGRequestParams();
        HttpHelper.get(this, HttpUrls.OSS_GET_TOKEN, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                if (uploading) {
                    return;
                }
                // The flag is set here on a successful token response, not when the request is
                // sent, so a failed token request leaves it false.
                uploading = true;
                JSONObject body = JSON.parseObject(result);
                final String access_key_id = body.getString("access_key_id");
                final String access_key_secret = body.getString("access_key_secret");
                final String security_token = body.getString("security_token");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(access_key_id,
                                access_key_secret, security_token);
                        OSS oss = new OSSClient(OtherTaskActivity.this,
                                System.getProperty("vientiane.oss_endpoint", "http://oss-cn-beijing.aliyuncs.com"), credentialProvider);
                        // imagenum was reset to 0 in onCommit, so the chain starts at the first
                        // path.
                        uploadFile(oss, list.get(imagenum));
                    }
                });
                thread.start();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Uploads one path and, on success, either starts the next upload or submits the form. Example
     * with 3 paths: successes raise imagenum to 1 and 2, starting paths 1 and 2; the third makes
     * it 3, equal to list.size(), so commit runs.
     */
    private void uploadFile(OSS oss, String filepath) {
        Log.e("imagepath", filepath);
        HttpHelper.upFile(this, oss, filepath, new HttpHelper.Ok() {
            /**
             * Set when this upload hands the chain on to the next path, whose end clears uploading.
             */
            private boolean handedOn;

            @Override
            public void success(String result) {
                Log.e("image", "--" + result);
                // Results are appended in success order, which follows list order because each
                // upload starts only after the previous one succeeds.
                imagelist.add(result);
                imagenum++;
                Log.e("imagenum", "" + imagenum);
                if (imagenum == list.size()) {
                    commit();
                } else {
                    handedOn = true;
                    uploadFile(oss, list.get(imagenum));
                }
            }

            @Override
            public void complete(String result) {
                Log.e("imagecomplete", "");
                if (!handedOn) {
                    uploading = false;
                }
            }
        });
    }

    @Event(value = R.id.ll_address)
    private void address(View v) {
        // The chosen address comes back as an "address" message handled in oberserMsg.
        startActivity(SearchAddressActivity.class, "任务地点");
    }

    @Event(value = R.id.tv_canletime)
    private void canletime(View v) {
        // A new picker is built on each tap, so it always opens at the current time.
        canletime();
        canleTime.setTitleText("请选择自动撤销时间");
        canleTime.show();
    }

    @Event(value = R.id.tv_finshtime)
    private void finshtime(View v) {
        finshtime();
        finishTime.setTitleText("请选择完成时间");
        finishTime.show();
    }

    /**
     * Checks fields in a fixed order and stops at the first empty one with a warning; warnings go
     * through the main-thread variant because this can be reached from an upload callback.
     */
    private void commit() {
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
        String condition = et_condition.getText().toString().trim();
        if (StringUtils.isEmpty(condition)) {
            showWarningOnMainThread("请输入任务条件");
            return;
        }
        // Only the address text is checked; the coordinates sent below are whatever the last
        // address message set.
        String address = tv_address.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            showWarningOnMainThread("请选择任务地点");
            return;
        }
        String peoplenum = et_peoplenum.getText().toString().trim();
        if (StringUtils.isEmpty(peoplenum)) {
            showWarningOnMainThread("请输入接单人数");
            return;
        }


        String mon = money.getText().toString().trim();
        if (StringUtils.isEmpty(mon)) {
            showWarningOnMainThread("请输入悬赏金额");
            return;
        }

        String cacletime = tv_canletime.getText().toString().trim();
        if (StringUtils.isEmpty(cacletime)) {
            showWarningOnMainThread("请选择自动撤销时间");
            return;
        }

        String finshtime = tv_finshtime.getText().toString().trim();
        if (StringUtils.isEmpty(finshtime)) {
            showWarningOnMainThread("请选择完成时间");
            return;
        }
        // Province and city come from the device fix, not from the picked address, so submitting
        // fails until a fix has arrived.
        if (myloction == null) {
            showWarningOnMainThread("未定位到您的位置信息");
            return;
        }
        JSONObject object = new JSONObject();
        object.put("province", myloction.getProvince());
        object.put("city", myloction.getCity());
        object.put("title", tasktitle);
        object.put("content", taskcontent);
        object.put("type", "40");
        object.put("text_condition", condition);
        object.put("price", mon);//任务金额
        // The picker text ends at minutes, so ":00" adds the seconds field, e.g. a time shown as
        // HH:mm is sent as HH:mm:00.
        object.put("auto_cancel_time", cacletime + ":00");
        object.put("finish_time", finshtime + ":00");
        object.put("receivers_num", peoplenum);
        object.put("longitude", tasklongitude);
        object.put("latitude", tasklatitude);
        object.put("position", address);
        object.put("task_imgs", imagelist);
        HttpHelper.post2(this, HttpUrls.ADD_TASK_BUY, object, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                Log.e("taskback", result);
                // The parsed response is stored in taskobject.
                taskobject = JSONObject.parseObject(result);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Builds the auto-cancel picker with year through minute columns and seconds hidden; the
     * chosen date is written into tv_canletime with sdf.
     */
    private void canletime(){
        canleTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date,View v){
                tv_canletime.setText(sdf.format(date));
            }
        }).setDate(Calendar.getInstance()).setDividerColor(Color.RED)
                .setSubmitColor(Color.RED)
                .setCancelColor(Color.RED)
                .setContentTextSize(18)
                .setType(new boolean[]{true,true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.5f)
                .isCenterLabel(false)
                .build();
    }
    /**
     * Same picker setup as canletime, writing into tv_finshtime instead.
     */
    private void finshtime(){
        finishTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date,View v) {
                tv_finshtime.setText(sdf.format(date));
            }
        }).setDate(Calendar.getInstance()).setDividerColor(Color.RED)
                .setSubmitColor(Color.RED)
                .setCancelColor(Color.RED)
                .setContentTextSize(18)
                .setType(new boolean[]{true,true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.5f)
                .isCenterLabel(false)
                .build();
    }

    @Override
    protected void oberserMsg(String oberserKey, JSONObject msg) {
        String type = msg.getString("type");
        if ("address".equals(type)) {
            // The position text is read under the key spelled "postion", and latitude and
            // longitude are kept for commit.
            tv_address.setText(msg.getString("postion"));
            tasklatitude = msg.getString("latitude");
            tasklongitude = msg.getString("longitude");
        }

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final PicModel model = picList.get(position);
        // The "add" tile shows the add image without a delete button; a photo tile decodes its
        // file path and shows delete.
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
            public void onClick(View v) {
                if (model.isAdd()) {
                    // 8 entries whose last is not the "add" tile means 8 photos, the limit.
                    if (picList.size() == 8 && !picList.get(picList.size() - 1).isAdd()) {
                        showWarning("上传图片已达上限");
                    } else {
                        onPic();
                    }
                }
            }
        });
        /**
         * 删除图片
         */
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when this item was bound, then restores the
                // "add" tile if the last entry is a photo; e.g. deleting from 8 photos leaves 7
                // and appends the tile.
                picList.remove(position);
                if (!picList.get(picList.size() - 1).isAdd()) {
                    PicModel model = new PicModel();
                    model.setIsAdd(true);
                    picList.add(model);
                }
                recyclerView.setDataSource(picList);
                // The counter counts photo entries only, not the "add" tile.
                pic_count.setText(getPicCount() + "/8");
            }
        });
    }

    private void onPic() {
        // Passes 9 - picList.size() as the count to pick, e.g. with 3 photos plus the "add" tile
        // that is 5.
        FileUtil.showSelectDialog(this, "", 9 - picList.size());
    }

    @Override
    public void takeSuccess(String pic) {
        super.takeSuccess(pic);
        // A photo taken with the camera is added to the grid the same way as a gallery pick.
        upFile(pic);
    }

    /**
     * Adds each selected gallery path in order.
     */
    private void up(ArrayList<String> pics) {
        for (int i = 0; i < pics.size(); i++) {
            upFile(pics.get(i));
        }
    }

    private void upFile(String path) {
        PicModel model = new PicModel();
        model.setIsAdd(false);
        model.setUrl(path);
        // Inserted before the last entry, which keeps the "add" tile at the end. When the list
        // reaches 9 entries the last one is removed, e.g. 7 photos plus tile plus a new photo
        // gives 9, and removing the tile leaves 8 photos.
        picList.add(picList.size() - 1, model);
        if (picList.size() == 9) {
            picList.remove(picList.size() - 1);
        }
        recyclerView.setDataSource(picList);
        pic_count.setText(getPicCount() + "/8");
    }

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
        // Only a successful result with data is read, and the selected paths come from the
        // "select_result" extra.
        if (resultCode == RESULT_OK && null != data) {
            ArrayList<String> mSelected = data.getStringArrayListExtra("select_result");
            up(mSelected);
        }
    }

    /**
     * Holds the photo and delete images; their clicks are wired in onBindData, not through the
     * holder's own click methods.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView pic;
        private ImageView delete;

        public ViewHolder(View view) {
            super(view);
            pic = view.findViewById(R.id.pic);
            delete = view.findViewById(R.id.delete);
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
        // Only non-null fixes replace myloction, so commit always sees the latest usable fix.
        if (bdLocation != null) {
            myloction = bdLocation;
            Log.e("bdLocation", bdLocation.getCity() + "--" + bdLocation.getProvince());
            tv_loction.setText(bdLocation.getCity());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the activity is torn down, so the listener gets no more
        // fixes.
        mLocClient.stop();
        super.onDestroy();
    }
}

/*
 * Lets the user fill up to three photo slots, describe the situation and submit that as evidence
 * for a task process. The slots live in picList and show in a three-column grid. Tapping a slot
 * records currentposition and opens the picker, and the picked image (from takeSuccess or
 * onActivityResult) replaces that slot. On a commit press the filled slots' paths go into list. If
 * there are any, a temporary token is fetched and the files upload one after another: each success
 * appends to imagelist and advances imagenum, and the last one posts the description with
 * imagelist. The uploading flag spans that chain.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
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
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.UserCenter.Models.PicModel;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose layout comes from the annotation; it is also the grid's delegate, building and
 * binding each slot's view.
 */
@ContentView(R.layout.activity_uploadevidence)
public class UploadEvidenceActivity extends MilanixTakePhotoActivity implements UITableViewDelegate{

    /**
     * Always three entries after initView. An entry with isAdd set shows the add placeholder;
     * upFile swaps in a model holding a local image path.
     */
    private List<PicModel> picList;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewInject(R.id.tv_description)
    EditText tv_description;
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;
    /**
     * Index in picList that the next picked image replaces; set when a slot is tapped.
     */
    private int currentposition;
    /**
     * Read from the launch extras and sent as upload_user; stays null when there are no extras.
     */
    private String isuser;
    /**
     * Read from the launch extras and sent as task_process_id.
     */
    private String id;
    /**
     * Number of uploads finished in the current chain, which is also the index in list of the next
     * path; reset to 0 on each commit press.
     */
    private int imagenum;
    /**
     * Local paths to upload, rebuilt on each commit press from the slots that hold a URL.
     */
    private List<String> list;
    /**
     * True while an upload chain runs, from its start to its end (the last upload or a failed one).
     */
    private volatile boolean uploading;
    /**
     * Upload responses in upload order, sent as img_arr; cleared on each commit press.
     */
    JSONArray imagelist = new JSONArray();

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            isuser = bundle.getString("isuser");
            id = bundle.getString("id");
        }
        picList = new ArrayList<>();
        // Three fixed slots, matching the three grid columns set below.
        for (int i=0;i<3;i++){
            PicModel model  = new PicModel();
            model.setIsAdd(true);
            picList.add(model);
        }
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
    }

    @Event(R.id.tv_phone)
    private void tv_phone(View v){
        // Dials the trimmed number shown in tv_phone.
        PhoneUtils.call(tv_phone.getText().toString().trim(),this);
    }


    @Event(R.id.commit)
    private void commit(View v){
        // A press while an upload chain runs is ignored, as the chain uses the state reset below.
        if (uploading) {
            return;
        }
        // Created on the first press and reused after that.
        if (list == null)
            list = new ArrayList<String>();
        list.clear();
        // Resetting the index and the results makes a new press start from the first path, so
        // results from an earlier chain are not sent again.
        imagenum = 0;
        imagelist.clear();
        for (int i=0;i<picList.size();i++){
            // An exception while reading a slot is logged and that slot is skipped.
            try{
                 // Placeholders have no URL and are skipped. For example, photos in slots 0 and 2
                 // give a list of two paths.
                 if (!StringUtils.isEmpty(picList.get(i).getUrl()))
                    list.add(picList.get(i).getUrl());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // With no photos, the evidence is posted at once with an empty img_arr.
        if (list.size()>0) {
            getOss();
        }else {
            commit();
        }
    }
    /**
     * Fetches temporary storage credentials; its success callback starts the upload chain.
     */
    private void getOss(){
        EGRequestParams params = new EGRequestParams();
        HttpHelper.get(this, HttpUrls.OSS_GET_TOKEN,params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // A token response that arrives while a chain already runs is dropped, so two
                // chains never share imagenum.
                if (uploading) {
                    return;
                }
                // Set before the thread starts, so a commit press made during the uploads is
                // ignored.
                uploading = true;
                // The response must carry the three credential fields; a missing field reaches the
                // provider as null.
                JSONObject result = JSON.parseObject(response);
                String access_key_id = result.getString("access_key_id");
                String access_key_secret = result.getString("access_key_secret");
                String security_token = result.getString("security_token");
                // Client setup and the first upload run on a new thread instead of in the HTTP
                // callback.
                Thread thread=new Thread(new Runnable(){
                    @Override
                    public void run() {
                        OSSStsTokenCredentialProvider ossCredentialProvider = new OSSStsTokenCredentialProvider(access_key_id,access_key_secret,security_token);
                        // The endpoint can be overridden with a system property; otherwise the
                        // default is used.
                        OSSClient oss = new OSSClient(UploadEvidenceActivity.this, System.getProperty("vientiane.oss_endpoint", "http://oss-cn-beijing.aliyuncs.com"), ossCredentialProvider);
                        // imagenum is 0 here after the reset in commit, so the chain starts with
                        // the first path.
                        uploadFile(oss,list.get(imagenum));
                    }
                });
                thread.start();
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Uploads one path. Its success callback starts the next path's upload, so the paths go up
     * strictly one at a time and in list order.
     */
    private void uploadFile(OSS oss,String imagepath) {
        Log.e("imagepath",imagepath);
        HttpHelper.upFile(UploadEvidenceActivity.this,oss,imagepath, new HttpHelper.Ok() {
            /**
             * Set when this upload hands the chain on to the next path, whose end clears uploading.
             */
            private boolean handedOn;

            @Override
            public void success(String response) {
                Log.e("image","--"+response);
                // With three paths, the successes raise imagenum to 1, 2 and then 3; at 3 it
                // equals list.size(), and the evidence is posted.
                imagelist.add(response);
                imagenum++;
                Log.e("imagenum",""+imagenum);
                if (imagenum==list.size()){
                    commit();
                }else{
                    handedOn = true;
                    uploadFile(oss,list.get(imagenum));
                }
            }

            @Override
            public void complete(String response) {
                Log.e("imagecomplete","");
                // Only the callback that did not start a further upload clears uploading, so the
                // flag stays set until the chain's final callback.
                if (!handedOn) {
                    uploading = false;
                }
            }
        });
    }

    /**
     * Validates the description and posts the evidence. If the description is empty it returns
     * before posting, and the next press uploads the photos again from the start.
     */
    private void commit(){
        String description = tv_description.getText().toString().trim();
        if (StringUtils.isEmpty(description)){
            // This can be reached from upload callbacks, so the main-thread variant of the warning
            // is used.
            showWarningOnMainThread("请输入描述情况");
            return;
        }
        // The body is JSON; img_arr carries the upload responses in the same order as the slots.
        JSONObject params = new JSONObject();
        params.put("task_process_id",id);
        params.put("upload_user",isuser);
        params.put("description",description);
        params.put("img_arr",imagelist);
        HttpHelper.post2(this, HttpUrls.UPLOAD_EVIDENCE,params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // This runs on the HTTP worker thread, so the toast and finish go to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSuccess("提交材料成功");
                        finish();
                    }
                });
            }

            @Override
            public void complete(String response) {

            }
        });
    }


    @Override
    protected void initEvent() {

    }

    @Override
    protected void oberserMsg(String type, JSONObject msg) {

    }

    /**
     * Passes each selected path to upFile in order.
     */
    private void up(ArrayList<String> arrayList){
        for(int i=0;i<arrayList.size();i++){
            upFile(arrayList.get(i));
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the grid attaches the view.
        View view = LayoutInflater.from(this).inflate(R.layout.item_add_pic,
                null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder)viewHolder;
        PicModel model = picList.get(position);
        if (model.isAdd()){
            holder.pic.setImageResource(R.drawable.addpic);
        }else{
            Bitmap bm = BitmapFactory.decodeFile(model.getUrl());
            holder.pic.setImageBitmap(bm);
        }
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped slot. upFile later replaces this slot with the picked photo.
                currentposition = position;
                onPic();
            }
        });
    }
    /**
     * Holds a slot's image. Its own click hooks do nothing; taps go to the listener set in
     * onBindData.
     */
    private class ViewHolder extends BaseViewHolder{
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

    /**
     * 从相册获取图片
     */
    private void onPic() {
       // Picked images come back through takeSuccess or onActivityResult, and both end in upFile
       // on the slot at currentposition.
       FileUtil.showSelectDialog(this,"",1);

    }

    @Override
    public void takeSuccess(String imagePath) {
        // The base class handles the photo first, then the path fills the tapped slot.
        super.takeSuccess(imagePath);
        upFile(imagePath);
    }

    /**
     * Replaces only the local slot; nothing is uploaded until commit. Resetting the data source
     * redraws the grid.
     */
    private void upFile(String imagePath){
        PicModel model = new PicModel();
        model.setIsAdd(false);
        model.setUrl(imagePath);
        // set keeps the list at three entries.
        picList.set(currentposition,model);
        recyclerView.setDataSource(picList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result that carries data, taking the paths from select_result.
        if (resultCode==RESULT_OK && data!=null){
            up(data.getStringArrayListExtra("select_result"));
        }
    }

}

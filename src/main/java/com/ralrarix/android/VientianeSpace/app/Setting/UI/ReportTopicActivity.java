/*
 * Lets the user report an item identified by the type and reported_id extras of the launching
 * intent. The user picks a reason on ReportTypeActivity, whose code and label come back through
 * onActivityResult. commit then requires that a reason was chosen and that a user is stored, and
 * posts four values to HttpUrls.REPORT. The picture holder and photo methods required by
 * UITableViewDelegate and MilanixTakePhotoActivity create holders or loop over paths, but store no
 * pictures.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import java.util.ArrayList;

/**
 * 举报
 */
@ContentView(R.layout.activity_report_topic)
public class ReportTopicActivity extends MilanixTakePhotoActivity implements UITableViewDelegate {

    /**
     * Request code for the reason picker. Other successful request codes are treated as picture
     * selections.
     */
    private static final int REQUEST_CODE_TROUBLE_SELECT = 1;
    @ViewInject(R.id.tv_trouble_desc)
    private TextView tv_trouble_desc;
    @ViewInject(R.id.commit)
    private Button commit;

    private String trouble_desc;

    /**
     * Stays -1 until a reason is returned. commit refuses to send while it is -1.
     */
    private int trouble_type = -1;
    private String type;
    private String reported_id;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // Both values are read once here and forwarded unchanged by commit.
        type = intent.getStringExtra("type");
        reported_id = intent.getStringExtra("reported_id");
    }

    @Override
    protected void initEvent() {
    }

    @Event(R.id.ll_trouble_select)
    private void onSelect(View view) {
        // The reply is handled in onActivityResult under REQUEST_CODE_TROUBLE_SELECT.
        Intent intent = new Intent(this, ReportTypeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TROUBLE_SELECT);
    }

    @Event(R.id.commit)
    private void onCommit(View v) {
        commit();
    }

    private void commit() {
        // The reason check runs before the login check, and nothing is posted unless both pass.
        if (trouble_type == -1) {
            showWarningOnMainThread("请选择问题类型");
            return;
        }
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        if (user == null) {
            startActivity(LoginActivity.class, "登录");
            return;
        }
        String userId = user.getString("id");

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("type", type);
        params.addBodyParameter("reported_id", reported_id);
        // report_type carries the picked code: 10 to 50 from ReportTypeActivity, or 30 if its
        // reply lacked the extra.
        params.addBodyParameter("report_type", trouble_type + "");
        params.addBodyParameter("user", userId);

        HttpHelper.post(this, HttpUrls.REPORT, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // The message and finish run through runOnUiThread, so they happen on the main
                // thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSuccess("问题反馈成功");
                        Intent intent = new Intent();
                        // setIntent only replaces what getIntent returns for this activity. No
                        // result is set for the caller.
                        setIntent(intent);
                        finish();
                    }
                });
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same picture tile layout as the feedback screen's grid.
        View view = LayoutInflater.from(this).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {

    }

    /**
     * Looks up the picture and delete icons of a tile. Its click methods do nothing.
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

    }

    @Override
    protected void oberserMsg(String s, JSONObject jsonObject) {

    }

    @Override
    public void takeSuccess(String imageUrl) {
        super.takeSuccess(imageUrl);
        // A camera shot goes through upFile, the same as each picked path.
        upFile(imageUrl);
    }

    private void up(ArrayList<String> select_result) {
        // Forwards each selected path to upFile in order.
        for (int i = 0; i < select_result.size(); i++) {
            String select_file = select_result.get(i);
            upFile(select_file);
        }
    }

    private void upFile(String select_file) {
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
}

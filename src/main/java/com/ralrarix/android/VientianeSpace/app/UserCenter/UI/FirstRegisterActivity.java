/*
 * Lets a newly registered user fill in an avatar, a gender, a nickname and a signature, then sends
 * them to the main screen. Tapping the head image opens a select-and-crop dialog. The crop result
 * comes back through onActivityResult, which uploads the first photo path as a multipart file; on
 * success the image is shown and its path is written into the cached user JSON. Save posts the
 * non-blank text fields and the gender. On success it copies the same values into the cached user,
 * then opens MainActivity and finishes. The back key and the toolbar home button also lead to
 * MainActivity.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Call;

/**
 * 功能：注册成功后要完善信息
 */
@ContentView(R.layout.activity_first_register)
public class FirstRegisterActivity extends MilanixTakePhotoActivity {
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.man)
    private ImageView man;
    @ViewInject(R.id.women)
    private ImageView women;
    @ViewInject(R.id.nickname)
    private EditText nickname;
    @ViewInject(R.id.sign)
    private EditText sign;
    /**
     * A new path is taken from getOutPath on each avatar tap and is handed to the crop dialog as
     * its destination.
     */
    private String outputPath;
    /**
     * Local path of the last avatar that uploaded successfully. It stays null until then and is
     * passed to the crop dialog as the current image.
     */
    private String headImage;
    /**
     * Starts as 1 and is switched only by onMan and onWomen, which also swap the two check images.
     */
    private int sex = 1;//0女1男

    @Override
    protected void initView() {
    }

    @Event(R.id.head)
    private void onHead(View v) {
        outputPath = getOutPath();
        FileUtil.showSelectDialogForCrop(this, headImage, outputPath);
    }

    @Event(R.id.man)
    private void onMan(View v) {
        sex = 1;
        man.setImageResource(R.mipmap.ic_man_checked);
        women.setImageResource(R.mipmap.ic_woman);
    }

    @Event(R.id.women)
    private void onWomen(View v) {
        sex = 0;
        man.setImageResource(R.mipmap.ic_man);
        women.setImageResource(R.mipmap.ic_woman_checked);
    }

    @Event(R.id.back)
    private void toNext(View v) {
        // Opens the main screen, but unlike the save and back-key paths it does not call finish
        // here.
        startActivity(MainActivity.class, "首页");
    }

    @Event(R.id.save)
    private void onSave(View v) {
        EGRequestParams params = new EGRequestParams();
        final String nicknameStr = nickname.getText().toString().trim();
        // Blank fields are left out of the request entirely. The same emptiness check later
        // decides which cached keys get updated.
        if (!StringUtils.isEmpty(nicknameStr)) {
            // The request sends "nikeName", while the cache update below writes "nickname".
            params.addBodyParameter("nikeName", nicknameStr);
        }
        final String signStr = sign.getText().toString().trim();
        if (!StringUtils.isEmpty(signStr)) {
            params.addBodyParameter("signature", signStr);
        }
        // Gender is always sent, as the text "1" or "0". Below, it is cached as an int.
        params.addBodyParameter("sex", sex + "");
        HttpHelper.post(this, HttpUrls.EDIT_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String msg) {
                // With no cached user, the cache step is skipped, but navigation still happens.
                JSONObject user = PreferencesUtil.getInstatnce(FirstRegisterActivity.this).getUser();
                if (user != null) {
                    if (!StringUtils.isEmpty(nicknameStr)) {
                        user.put("nickname", nicknameStr);
                    }
                    if (!StringUtils.isEmpty(signStr)) {
                        user.put("signature", signStr);
                    }
                    user.put("sex", sex);
                    // Clearing first and then saving replaces the stored user with the edited
                    // copy.
                    PreferencesUtil.getInstatnce(FirstRegisterActivity.this).clearLoginUser();
                    PreferencesUtil.getInstatnce(FirstRegisterActivity.this).saveUser(user.toJSONString());
                }
                startActivity(MainActivity.class, "首页");
                finish();
            }

            @Override
            public void complete(String msg) {

            }
        });
    }

    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }

    /**
     * Uploads the cropped image under the form field "avatar", using a random UUID plus ".jpeg" as
     * the file name. It assigns the file field the class inherits.
     */
    private void upHead(final String headStr) {
        PostFormBuilder postFormBuilder = OkhttpHelper.post(getContext());
        file = new File(headStr);
        postFormBuilder.addFile("avatar", UUID.randomUUID().toString().trim() + ".jpeg", file);
        postFormBuilder.url(HttpUrls.UP_HEAD).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only the loader is hidden; headImage and the shown avatar
                        // keep their earlier values.
                        dissmisLoging();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dissmisLoging();
                        // The local path, not a server address, is what is shown and cached.
                        headImage = headStr;
                        ImageUtil.ShowHeader(head, headImage);
                        JSONObject user = PreferencesUtil.getInstatnce(FirstRegisterActivity.this).getUser();
                        if (user != null) {
                            user.put("avatar", headImage);
                            PreferencesUtil.getInstatnce(FirstRegisterActivity.this).clearLoginUser();
                            PreferencesUtil.getInstatnce(FirstRegisterActivity.this).saveUser(user.toJSONString());
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key down goes to the main screen and consumes the event, so the default back
        // handling never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            startActivity(MainActivity.class, "首页");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes to the main screen and finishes, then still passes the item
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            startActivity(MainActivity.class, "首页");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only crop results that return RESULT_OK are handled. An empty PHOTOS list is ignored,
        // and only the first path is uploaded.
        if (FileUtil.REQUEST_CROP == requestCode) {
            if (resultCode == RESULT_OK) {

                if (data.getStringArrayListExtra("PHOTOS") != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("PHOTOS");
                    if (photos != null && photos.size() > 0) {
                        upHead(photos.get(0));
                    }
                }
            }
        }
    }

    @Override
    protected void initEvent() {
    }

}

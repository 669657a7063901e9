/*
 * Shows and edits the signed-in user's profile. Each time the screen resumes, it fetches the
 * profile from the server and fills the avatar, nickname, sex, signature, ID number, masked phone
 * and Alipay binding rows. Tapping a row either opens a separate edit screen, passing the current
 * value in a Bundle, or handles the edit here. The avatar goes through a permission request, then
 * a pick-and-crop flow whose result arrives in onActivityResult, then a multipart upload that
 * refreshes the saved login user and the chat user cache. Sex is chosen from a sheet dialog and
 * posted straight to the edit endpoint.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKitUser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrarix.android.VientianeSpace.CustomUserProvider;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.component.GlideCircleTransform;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.IosDialog;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.OnSheetMyItemClickListner;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.SheetItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * 个人信息
 */
@ContentView(R.layout.activity_personal_info)
public class PersonalInfoActivity extends MilanixTakePhotoActivity {
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.user_name_tv)
    private TextView user_name_tv;

    @ViewInject(R.id.sex_tv)
    TextView mSexTv;
    @ViewInject(R.id.signature_tv)
    TextView mSignatureTv;
    @ViewInject(R.id.id_tv)
    TextView mIdTv;
    @ViewInject(R.id.phone_tv)
    private TextView phone_tv;
    @ViewInject(R.id.alipay_account_tv)
    private TextView alipay_account_tv;
    @ViewInject(R.id.phone_layout)
    private RelativeLayout phone_layout;
    @ViewInject(R.id.right_icon6)
    private ImageView right_icon6;

    /**
     * Current avatar path or URL. It is set from the server profile, replaced by the local file
     * path after a successful upload, and handed to the crop dialog as the current image.
     */
    private String headImage;

    /**
     * Destination for the cropped image. A new one is generated on each avatar tap, before
     * permissions are requested, so the permission callback can use it.
     */
    private String outputPath;
    /**
     * Alipay binding flag from the profile: 0 means unbound, 1 means bound. It stays 0 until the
     * first profile load succeeds, and it is forwarded to the binding screen as isBind.
     */
    private int ali_user;

    @Override
    protected void initView() {

    }

    /**
     * Reloads the profile on every resume, not just once, so values changed on the screens
     * launched from here show up when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMyInfo();
    }

    @Override
    protected void initEvent() {


    }

    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }

    /**
     * Dispatches taps on the profile rows. Only the avatar and sex rows are edited on this screen;
     * every other row starts its own activity.
     */
    @Event({R.id.user_name_layout, R.id.sex_layout, R.id.id_layout, R.id.signature_layout, R.id.head, R.id.phone_layout, R.id.alipay_layout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.alipay_layout:
                Bundle bundle = new Bundle();
                bundle.putInt("isBind", ali_user);//是否绑定或修改:0未绑定支付宝,1已绑定支付宝
                startActivity(AliPayBindingActivity.class, getString(R.string.binding_alipay), bundle);

                break;
            case R.id.phone_layout:
                startActivity(BindPhoneActivity.class, "手机号绑定");
                break;
            case R.id.head:
                outputPath = getOutPath();
                // Both camera and storage permission must be granted. A single false result shows
                // the warning instead of the picker.
                addSubscribe(new RxPermissions(this)
                        .request(Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    //申请成功
                                    FileUtil.showSelectDialogForCrop(PersonalInfoActivity.this, headImage, outputPath);
                                } else {
                                    //申请失败
                                    showWarningOnMainThread("存储,相机权限为必选项,全部开通才可正常使用拍照、上传图片功能,\n 请到设置中开启\\n\\n设置路径:系统设置->万象空间->权限");
                                }
                            }
                        }));
                break;
            case R.id.user_name_layout:
                bundle = new Bundle();
                bundle.putString("signature", user_name_tv.getText().toString());
                startActivity(NicknameEditActivity.class, getString(R.string.nickname_edit), bundle);
                break;
            case R.id.sex_layout:
                showSexChooseDialog(this);
                break;
            case R.id.signature_layout:
                bundle = new Bundle();
                bundle.putString(SignatureEditActivity.EXTRA_SIG_TEXT, mSignatureTv.getText().toString());
                startActivity(SignatureEditActivity.class, getString(R.string.signature_edit), bundle);
                break;
            case R.id.id_layout:
                startActivity(IdBindingActivity.class, getString(R.string.id_binding));
                break;
        }
    }

    /**
     * Sheet item ids start at 1, so which is 1-based. For example, tapping 女 gives which 2, reads
     * list index 1 for the label and posts sex 0. The label changes before the request is sent,
     * whatever the server answers.
     */
    public void showSexChooseDialog(MilanixTakePhotoActivity activity) {
        IosDialog dialog = new IosDialog(activity.getContext());
        final ArrayList<SheetItem> listSheetItems = new ArrayList<>();
        listSheetItems.add(new SheetItem("男", 1));
        listSheetItems.add(new SheetItem("女", 2));

        dialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                mSexTv.setText(listSheetItems.get(which - 1).getStrItemName());
                if (which == 1) {
                    upSex(which);
                } else if (which == 2) {
                    upSex(0);
                }
            }
        });
        dialog.show();
    }

    //上传头像
    private void upHead(final String headStr) {
        // Uploads the cropped file as the multipart field avatar, named with a random UUID plus
        // .jpeg. On success, the local path (not a server URL) becomes headImage, is drawn as a
        // circular avatar and is written into the saved login user.
        PostFormBuilder postFormBuilder = OkhttpHelper.post(getContext());
        File file = new File(headStr);
        postFormBuilder.addFile("avatar", UUID.randomUUID().toString().trim() + ".jpeg", file);
        postFormBuilder.url(HttpUrls.UP_HEAD)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A failed upload only dismisses the loading indicator, so the previous
                        // avatar stays on screen.
                        dissmisLoging();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dissmisLoging();
                        headImage = headStr;
                        Glide.with(PersonalInfoActivity.this)
                                .load(headStr)
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.default_head)
                                        .error(R.drawable.default_head)
                                        .transform(new GlideCircleTransform()))
                                .into(head);
                        JSONObject user = PreferencesUtil.getInstatnce(PersonalInfoActivity.this).getUser();
                        if (user != null) {
                            user.put("avatar", headStr);
                            // The stored user is cleared and then rewritten as one JSON string
                            // that carries the new avatar.
                            PreferencesUtil.getInstatnce(PersonalInfoActivity.this).clearLoginUser();
                            PreferencesUtil.getInstatnce(PersonalInfoActivity.this).saveUser(user.toJSONString());

                            // Updates the cached chat user whose id matches the logged-in user and
                            // returns at the first match. Only when no entry matches is a new user
                            // appended to partUsers, built from the id, nickname and new avatar.
                            List<LCChatKitUser> users = CustomUserProvider.getInstance().getAllUsers();
                            for(int i1 =0;i1<users.size();i1++){
                                LCChatKitUser user_tmp = users.get(i1);
                                if(user_tmp.getUserId().equals(user.getString("id"))){
                                    user_tmp.setAvatarUrl(headStr);
                                    return;
                                }
                            }
                            CustomUserProvider.getInstance().partUsers.add(new LCChatKitUser(user.getString("id"),user.getString("nickname"),user.getString("avatar")));
                        }
                    }
                });
    }

    /**
     * Posts only the sex field to the edit endpoint: 1 for male, 0 for female. Neither callback
     * changes the screen.
     */
    private void upSex(int sex) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("sex", sex + "");
        HttpHelper.post(this, HttpUrls.EDIT_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String msg) {

            }

            @Override
            public void complete(String msg) {

            }
        });
    }

    /**
     * Fetches the profile and fills the rows from its user_info object. Any sex other than 1,
     * including a missing field that fastjson reads as 0, is shown as 女.
     */
    private void getMyInfo() {
        EGRequestParams params = new EGRequestParams();
        HttpHelper.post(this, HttpUrls.MY_INFO, params, new HttpHelper.Ok() {
            @Override
            public void success(String msg) {
                JSONObject json = JSON.parseObject(msg);
                JSONObject user_info = json.getJSONObject("user_info");
                headImage = user_info.getString("avatar");
                ImageUtil.ShowHeader(head, headImage);
                user_name_tv.setText(user_info.getString("nickname"));
                int sex = user_info.getIntValue("sex");
                if (sex == 1) {
                    mSexTv.setText("男");
                } else {
                    mSexTv.setText("女");
                }
                mSignatureTv.setText(user_info.getString("signature"));

                String id_number = user_info.getString("id_number");
                String mobile = user_info.getString("mobile");
                PreferencesUtil instatnce = PreferencesUtil.getInstatnce(PersonalInfoActivity.this);
                JSONObject userJson = instatnce.getUser();
                // Without a saved login user, this opens the login screen and returns. The ID,
                // phone and Alipay rows stay unfilled, although the avatar, name, sex and
                // signature are already set.
                if (userJson == null) {
                    startActivity(LoginActivity.class, "登录");
                    return;
                }
                // The saved login user gets the ID number and the unmasked mobile before the
                // masking below.
                userJson.put("id_number", id_number);
                userJson.put("mobile", mobile);
                instatnce.saveUser(userJson.toJSONString());

                mIdTv.setText(id_number);
                // A mobile longer than 10 characters counts as bound, so the row is locked and its
                // arrow hidden. Characters 3 to 6 are masked, for example 12345678901 becomes
                // 123****8901. A shorter or empty value is shown as is, and the row stays
                // tappable.
                if (!StringUtils.isEmpty(mobile) && mobile.length() > 10) {
                    right_icon6.setVisibility(View.INVISIBLE);
                    phone_layout.setEnabled(false);
                    phone_layout.setBackgroundColor(getResources().getColor(R.color.white));
                    StringBuffer sb = new StringBuffer(mobile);
                    sb.replace(3, 7, "****");
                    mobile = sb.toString();
                }
                phone_tv.setText(mobile);
                ali_user = user_info.getIntValue("ali_user");//是否绑定或修改:0未绑定支付宝,1已绑定支付宝
                if (ali_user == 0) {
                    alipay_account_tv.setText("未绑定");
                } else {
                    alipay_account_tv.setText("已绑定");
                }

            }

            @Override
            public void complete(String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the crop request. The first path in the PHOTOS list is uploaded; an empty
        // or absent list does nothing.
        if (FileUtil.REQUEST_CROP == requestCode && resultCode == RESULT_OK) {
            ArrayList<String> photos = data
                    .getStringArrayListExtra("PHOTOS");
            if (photos != null && photos.size() > 0) {
                upHead(photos.get(0));
            }
        }
    }
}

/*
 * Splash screen that asks the server for the latest version before it opens the main screen.
 * initView hides the toolbar, goes full screen and finishes early when the activity is not the
 * task root. initEvent starts checkUpdate and runs it again on every tap of the root layout. If
 * the server reports a newer version code, an optional or a forced update dialog appears; a
 * network error, an older or equal version, or an unparsable reply leads straight to MainActivity.
 * Updating needs storage permission. The APK is then downloaded under a .temp name with a progress
 * dialog, renamed to .apk, and installed only if its package name and signatures match the
 * installed app.
 */
package com.ralrarix.android.VientianeSpace.app.UserCenter.UI;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.AppVersionBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.ApkUtils;
import com.ralrarix.android.VientianeSpace.utils.FileUtils;
import com.ralrarix.android.VientianeSpace.utils.ImmersiveSetting;
import com.ralrarix.android.VientianeSpace.utils.PermissionUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

@ContentView(R.layout.activity_flash)
public class FlashActivity extends MilanixActivity {
    private static final long PERIOD_TIME = 1000;
    /**
     * Local version code. It is sent to the server and compared with new_version.
     */
    private int current_version;
    /**
     * The progress dialog and its views are created in showDownloadProgressDialog, updated by the
     * download callbacks and set to null after a successful download.
     */
    private AlertDialog mDownloadProgressDialog;
    private View dialogView;
    private ProgressBar mProgressBar;
    private TextView mTvDownloadProgress;
    private TextView mTvDownloadPercent;
    /**
     * new_version, update_url and version_name are filled by the update response and later read by
     * the dialogs and the download.
     */
    private int new_version;
    private String update_url;
    private String version_name;
    @ViewInject(R.id.version_name)
    private TextView versionName;
    @ViewInject(R.id.linMain)
    private FrameLayout linMain;

    @Override
    protected void initView() {
        getToolBar().setVisibility(View.GONE);
        ImmersiveSetting.setFullScreenAndStatusColor(this);
        // A non-root instance finishes before the bars are hidden.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        hideBottomUIMenu();
    }


    @Override
    protected void initEvent() {
        checkUpdate();
        // Each tap repeats the whole check, which lets the user retry after the offline warning or
        // a failed download.
        linMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }

    /**
     * 检测升级
     */
    private void checkUpdate() {

        // Offline, the app stays on the splash screen with a warning until a tap retries.
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络连接");
            return;
        }
        current_version = APKVersionCodeUtils.getVersionCode(this);
        OkHttpUtils.post()
                .url(HttpUrls.GET_ANDROID_VERSION)
                .addParams("version", current_version + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request does not block start-up; the user goes on to the main
                        // screen.
                        runTime();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // A missing nested object throws, and the catch below treats that like
                            // a failed check. Example: with current 10, new 12 and is_force 1 the
                            // forced dialog appears; is_force 0 shows the optional dialog; new 10
                            // goes straight to the main screen.
                            AppVersionBean appVersionBean = JSON.parseObject(response, AppVersionBean.class);
                            AppVersionBean.ResponseParamBean.VersionBean version = appVersionBean.response_param.version;
                            new_version = version.new_version;
                            version_name = version.version_name;
                            update_url = version.update_url;
                            int is_force = version.is_force;

                            if (new_version > current_version) {
                                //升级
                                if (is_force == 1) {
                                    showForceUpdateDialog();
                                } else {
                                    showUpdateDialog();
                                }
                            } else {
                                runTime();
                            }
                        } catch (Exception e) {
                            runTime();
                        }

                    }
                });
    }

    /**
     * Goes to the main screen at once, with no delay.
     */
    private void runTime() {
        jumpNextActivity();
    }

    /**
     * 升级对话框
     */
    private void showUpdateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_version, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // The dialog cannot be cancelled, so the user must choose ignore or update.
        dialog.setCancelable(false);
        dialog.show();

        TextView tv_app_version = ((TextView) view.findViewById(R.id.tv_app_version));
        tv_app_version.setText("当前最新版本为" + version_name);

        Button btn_ignore = ((Button) view.findViewById(R.id.btn_ignore));
        btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Ignoring continues to the main screen without downloading.
                runTime();
            }
        });

        Button btn_update = ((Button) view.findViewById(R.id.btn_update));
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                checkPermission();
            }
        });
    }

    /**
     * 强制升级对话框
     */
    private void showForceUpdateDialog() {
        // The forced dialog has only the update button, so it offers no way to reach the main
        // screen.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_force_update, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.setCancelable(false);
        dialog.show();

        TextView tv_app_version = ((TextView) view.findViewById(R.id.tv_app_version));
        tv_app_version.setText("当前最新版本为" + version_name);


        Button btn_update = ((Button) view.findViewById(R.id.btn_update));
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                checkPermission();
            }
        });
    }

    private void checkPermission() {
        // When the storage check passes, the download starts at once. Otherwise the app opens its
        // system settings page and closes the splash, so the user must relaunch after granting.
        if (PermissionUtil.getExternalStoragePermissions(this, 0x1e) == true) {
            downloadBackground(update_url, new_version);
        } else {
            //跳转到设置页面
            showWarning("请手动开启存储权限");
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(localIntent);
            finish();
        }
    }

    /**
     * 后台下载成功的，直接进行升级
     */
    private void downloadBackground(String url, final int new_version) {
        // Target is <external storage>/wanxiang/<package>_<new_version>.apk; for version 12 that
        // is "<package>_12.apk". An existing file with that name is deleted before the new
        // download.
        File file = new File(Environment.getExternalStorageDirectory() + "/wanxiang/", getPackageName() + "_" + new_version + ".apk");
        if (file.exists()) {
            file.delete();
        }
        // The dialog and its views must exist before the request, because inProgress writes to
        // them.
        showDownloadProgressDialog();

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(Environment.getExternalStorageDirectory() + "/wanxiang/", getPackageName() + "_" + new_version + ".temp") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is closed so that a tap on the screen checks and offers the update again.
                        mDownloadProgressDialog.dismiss();
                        showWarning("下载失败");
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {

                        super.inProgress(progress, total, id);

                        // Views missing here are looked up again from dialogView.
                        if (mTvDownloadPercent == null) {
                            mTvDownloadPercent = dialogView.findViewById(R.id.tv_download_percent);
                        }

                        // progress is a fraction from 0 to 1; 0.437 becomes 43 after the int cast,
                        // so the text reads "43%".
                        mTvDownloadPercent.setText(((int) (progress * 100)) + "%");

                        // The label shows the total file size, not the amount received so far.
                        String download_size = Formatter.formatShortFileSize(FlashActivity.this, total);

                        mProgressBar.setProgress((int) (progress * 100));


                        if (mTvDownloadProgress == null) {
                            mTvDownloadProgress = dialogView.findViewById(R.id.tv_progress);
                        }

                        mTvDownloadProgress.setText(download_size);

                    }

                    @Override
                    public void onResponse(File response, int id) {

                        // Dismisses the dialog and drops the view references once the file is
                        // complete.
                        mDownloadProgressDialog.dismiss();

                        mDownloadProgressDialog = null;
                        mProgressBar = null;
                        mTvDownloadProgress = null;
                        mTvDownloadPercent = null;

                        // Renames .temp to .apk. If the rename fails, nothing is installed and no
                        // message is shown.
                        boolean flag = FileUtils.renameFile(Environment.getExternalStorageDirectory() + "/wanxiang", getPackageName() + "_" + new_version + ".temp", getPackageName() + "_" + new_version + ".apk");
                        String apkPath = Environment.getExternalStorageDirectory() + "/wanxiang/" + getPackageName() + "_" + new_version + ".apk";
                        if (flag) {
                            // A renamed APK that fails the signature check is deleted instead of
                            // installed.
                            if (isSignedLikeThisApp(apkPath)) {
                                ApkUtils.installApk(FlashActivity.this, apkPath);
                            } else {
                                new File(apkPath).delete();
                            }
                        }
                    }
                });

    }

    /**
     * Returns false if the archive can't be read, has no signatures or has a different package
     * name. Otherwise Arrays.equals requires the installed app's signatures to match in count,
     * order and content.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 展示下载进度条对话框
     */
    private void showDownloadProgressDialog() {
        // dialogView is kept in a field so inProgress can look up views that are missing.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download_progress, null, false);
        mDownloadProgressDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        mDownloadProgressDialog.show();
        mDownloadProgressDialog.setCancelable(false);

        mProgressBar = dialogView.findViewById(R.id.progressBar);
        mTvDownloadPercent = dialogView.findViewById(R.id.tv_download_percent);
        mTvDownloadProgress = dialogView.findViewById(R.id.tv_progress);
    }

    /**
     * 主页面跳转
     */
    private void jumpNextActivity() {
        // Opens the main screen with a scale-in and scale-out transition.
        startActivity(MainActivity.class, "首页");
        overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
    }


    @Override
    protected void oberserMsg(String msg, JSONObject json) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void hideBottomUIMenu() {

        // Same bar-hiding rules as in the web activity: View.GONE below API 19, and sticky
        // immersive flags from API 19.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api

            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    }

}

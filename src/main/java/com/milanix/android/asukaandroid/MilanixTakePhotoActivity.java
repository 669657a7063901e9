/*
 * Activity base that takes a camera picture through a TakePhotoImpl. takePic makes a fresh output
 * file and URI, sets the compression limits and starts the camera. Lifecycle calls, results and
 * the camera permission answer are forwarded to the TakePhoto, which reports back through the take
 * callbacks. Here those callbacks only log, so subclasses override them.
 */
package com.milanix.android.asukaandroid;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.milanix.android.asukaandroid.takePhoto.app.TakePhoto;
import com.milanix.android.asukaandroid.takePhoto.app.TakePhotoImpl;
import com.milanix.android.asukaandroid.takePhoto.compress.CompressConfig;
import com.milanix.android.asukaandroid.utils.StorageType;
import com.milanix.android.asukaandroid.utils.StorageUtil;

import java.io.File;

/** The Activity twin of MilanixTakePhotoFragment: the camera take (takePic) and results of one TakePhoto. */
public abstract class MilanixTakePhotoActivity extends MilanixActivity implements TakePhoto.TakeResultListener {
    private CompressConfig compressConfig;
    private TakePhoto takePhoto;
    /**
     * The camera's output file from the latest takePic; the compressed result that takeSuccess
     * reports is a separate temp file.
     */
    protected File file;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the pending take before super.onCreate runs the subclass's initView and
        // initEvent.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The TakePhoto ignores request codes other than its own, so every result can be passed
        // on.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the take once CAMERA, the only permission requested with this code, is granted.
        if (requestCode == TakePhotoImpl.REQ_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePic();
        }
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) takePhoto = new TakePhotoImpl(this, this);
        return takePhoto;
    }

    /** A new camera file per take, and the compression limits: 200 KB, 800 pixels. */
    private void initUrl() {
        // Named by the current time, so each take gets its own file.
        file = new File(Environment.getExternalStorageDirectory(), "/vientiancespace/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        imageUri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(this, "com.ralrarix.android.VientianeSpace.provider", file) : Uri.fromFile(file);
        // At most 200 * 1024 = 204800 bytes, with the longest side at most 800 pixels.
        compressConfig = new CompressConfig.Builder().setMaxSize(200 * 1024).setMaxPixel(800)
                .enableQualityCompress(true).create();
    }

    @Override
    public void takeSuccess(String imagePath) {
        Log.i("info", "takeSuccess：" + imagePath);
    }

    @Override
    public void takeFail(String msg) {
        Log.w("info", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.w("info", "用户取消");
    }

    public void takePic() {
        initUrl();
        getTakePhoto().onEnableCompress(compressConfig, true).onPicTakeOriginal(imageUri);
    }

    /** A new random path in the temp folder on each call. */
    public String getOutPath() {
        return StorageUtil.getWritePath(StorageUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
    }
}

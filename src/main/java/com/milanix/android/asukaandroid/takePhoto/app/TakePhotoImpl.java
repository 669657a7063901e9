/*
 * Runs a take as a chain of startActivityForResult steps: the camera or the album supplies a
 * picture, the system crop activity may cut it into outUri, and compress writes the final JPEG.
 * The state between steps (outUri, tempUri, crop, config) lives in fields and round-trips through
 * the Bundle, so a result still finds it after the activity is recreated. onActivityResult picks
 * the next step from the request code and the crop flag.
 */
package com.milanix.android.asukaandroid.takePhoto.app;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.milanix.android.asukaandroid.takePhoto.compress.CompressConfig;
import com.milanix.android.asukaandroid.utils.StorageType;
import com.milanix.android.asukaandroid.utils.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * TakePhoto for an Activity. The camera needs the CAMERA permission, asked with request code 99
 * (the hosts retry on it). The picture is compressed into a temp file whose path goes to
 * takeSuccess; compression runs inline, so no progress dialog is shown.
 */
public class TakePhotoImpl implements TakePhoto {
    /**
     * onActivityResult accepts only the three result codes; REQ_PERMISSION is the code the hosts
     * check before retrying.
     */
    public static final int REQ_CAMERA = 1001, REQ_ALBUM = 1002, REQ_CROP = 1003, REQ_PERMISSION = 99;
    /**
     * Must equal the authority of the FileProvider declared for the app.
     */
    static final String AUTHORITY = "com.ralrarix.android.VientianeSpace.provider";

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig config;
    /**
     * outUri is where the crop step writes, or where the camera writes when not cropping; tempUri
     * receives the camera picture before cropping.
     */
    private Uri outUri, tempUri;
    private boolean crop;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    protected Context getContext() {
        return activity;
    }

    protected void startForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    protected void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQ_PERMISSION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        outUri = savedInstanceState.getParcelable("takePhoto_outUri");
        tempUri = savedInstanceState.getParcelable("takePhoto_tempUri");
        crop = savedInstanceState.getBoolean("takePhoto_crop");
        config = (CompressConfig) savedInstanceState.getSerializable("takePhoto_config");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takePhoto_outUri", outUri);
        outState.putParcelable("takePhoto_tempUri", tempUri);
        outState.putBoolean("takePhoto_crop", crop);
        outState.putSerializable("takePhoto_config", config);
    }

    @Override
    public TakePhoto onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.config = config;
        return this;
    }

    @Override
    public void onPicTakeOriginal(Uri outUri) {
        crop = false;
        this.outUri = outUri;
        takeWithCamera(outUri);
    }

    @Override
    public void onPicTakeCrop(Uri outUri) {
        crop = true;
        this.outUri = outUri;
        // The camera writes to a temp file first, because the crop step will write its output to
        // outUri.
        File temp = new File(StorageUtil.getWritePath(StorageUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP));
        tempUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getContext(), AUTHORITY, temp) : Uri.fromFile(temp);
        takeWithCamera(tempUri);
    }

    @Override
    public void onPicSelectOriginal() {
        crop = false;
        outUri = null;
        startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_ALBUM);
    }

    @Override
    public void onPicSelectCrop(Uri outUri) {
        crop = true;
        this.outUri = outUri;
        startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_ALBUM);
    }

    private void takeWithCamera(Uri target) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission nothing starts; the host starts the take again from its
            // permission callback.
            requestCameraPermission();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, target)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startForResult(intent, REQ_CAMERA);
    }

    private void startCrop(Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
                .putExtra("crop", "true").putExtra(MediaStore.EXTRA_OUTPUT, outUri)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The output URI also goes into the ClipData, since the grant flags apply to the intent's
        // data and ClipData URIs, not to extras.
        intent.setClipData(ClipData.newRawUri("output", outUri));
        startForResult(intent, REQ_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the host and are left alone.
        if (requestCode != REQ_CAMERA && requestCode != REQ_ALBUM && requestCode != REQ_CROP) return;
        // A cancel at any step, the crop included, ends the take with takeCancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        // The camera gives tempUri when cropping and outUri otherwise; the album gives the picked
        // URI; the crop gives outUri.
        Uri picked = requestCode == REQ_CAMERA ? (crop ? tempUri : outUri)
                : requestCode == REQ_ALBUM ? (data == null ? null : data.getData()) : outUri;
        if (picked == null) {
            listener.takeFail("没有获取到图片");
        } else if (crop && requestCode != REQ_CROP) {
            startCrop(picked);
        } else {
            try {
                String path = StorageUtil.getWritePath(StorageUtil.get32UUID() + ".jpg", StorageType.TYPE_TEMP);
                compress(getContext().getContentResolver(), picked, config, new File(path));
                listener.takeSuccess(path);
            } catch (IOException | RuntimeException e) {
                listener.takeFail(e.toString());
            }
        }
    }

    /**
     * Writes the picture at uri as a JPEG into out: its longest side scaled down to the config's
     * max pixels and, with quality compression, the quality lowered until it fits max size bytes.
     */
    static void compress(ContentResolver resolver, Uri uri, CompressConfig config, File out) throws IOException {
        // No config, or a max pixel of 0, means no pixel limit.
        int maxPixel = config == null ? 0 : config.getMaxPixel();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no full bitmap is allocated for it.
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maxPixel > 0 && longest / (options.inSampleSize * 2) >= maxPixel) options.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // Also covers a failed bounds pass, since outWidth and outHeight are then -1 and the loop
        // did not run.
        if (bitmap == null) throw new IOException("not an image: " + uri);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && side > maxPixel) {
            // Continuing the example, 800 / 1000 = 0.8 brings the 1000-pixel side to exactly 800.
            float scale = maxPixel / (float) side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality steps down by 10 from 100 and stops at 10, so there are at most ten encodes;
        // output still over max size at quality 10 is written anyway.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (config != null && config.isQualityCompress() && bytes.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bytes.writeTo(fos);
        }
    }
}

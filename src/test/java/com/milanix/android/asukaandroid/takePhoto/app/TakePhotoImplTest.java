/*
 * Drives one TakePhotoImpl through a camera capture with compression enabled. It checks that a
 * capture intent is started, writes a large picture where the camera would, delivers the result
 * and checks the compressed file against both limits. It then checks that a cancelled result
 * reaches takeCancel.
 */
package com.milanix.android.asukaandroid.takePhoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.milanix.android.asukaandroid.takePhoto.compress.CompressConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoImplTest {

    @Test
    public void cameraPictureIsCompressedToTheConfigLimits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A one-element array lets the anonymous listener hand its result back, since captured
        // locals must be effectively final.
        final String[] result = new String[1];
        TakePhotoImpl takePhoto = new TakePhotoImpl(activity, new TakePhoto.TakeResultListener() {
            public void takeSuccess(String imagePath) { result[0] = imagePath; }
            public void takeFail(String msg) { result[0] = "fail " + msg; }
            public void takeCancel() { result[0] = "cancel"; }
        });
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        Uri uri = FileProvider.getUriForFile(activity, TakePhotoImpl.AUTHORITY, photo);
        // The limits are 200 * 1024 = 204800 bytes and 800px on the longer side.
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(200 * 1024).setMaxPixel(800)
                .enableQualityCompress(true).create(), true).onPicTakeOriginal(uri);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera app writes a 2400x1600 noisy picture of several MB
        Bitmap big = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noise the same on each run, and random colours keep the JPEG
        // large; OR-ing in 0xff000000 makes every pixel opaque.
        Random random = new Random(1);
        for (int y = 0; y < 1600; y++) for (int x = 0; x < 2400; x++) big.setPixel(x, y, random.nextInt() | 0xff000000);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            big.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Checks that the input really exceeds the byte limit, so the later size assertion shows
        // that compression took place.
        assertTrue(photo.length() > 200 * 1024);

        // No result data is passed, because the picture was written to the file behind the URI
        // handed to the camera.
        takePhoto.onActivityResult(TakePhotoImpl.REQ_CAMERA, Activity.RESULT_OK, null);
        File compressed = new File(result[0]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(compressed)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // A 2400x1600 picture scaled so that its longer side is 800 comes out 800 wide and about
        // 533 high.
        assertEquals(800, Math.max(bounds.outWidth, bounds.outHeight));
        assertTrue(compressed.length() <= 200 * 1024);

        takePhoto.onActivityResult(TakePhotoImpl.REQ_CAMERA, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", result[0]);
    }
}

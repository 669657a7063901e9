/*
 * The host forwards onCreate, onSaveInstanceState and onActivityResult, then starts a take with
 * one of the onPic calls; the outcome goes to a TakeResultListener.
 */
package com.milanix.android.asukaandroid.takePhoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.milanix.android.asukaandroid.takePhoto.compress.CompressConfig;

/** Takes a picture with the camera or from the album, optionally cropped, and compresses it. */
public interface TakePhoto {
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Returns this so a take call can follow in the same chain.
     */
    TakePhoto onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onPicTakeOriginal(Uri outUri);

    void onPicTakeCrop(Uri outUri);

    void onPicSelectOriginal();

    void onPicSelectCrop(Uri outUri);

    interface TakeResultListener {
        void takeSuccess(String imagePath);

        void takeFail(String msg);

        void takeCancel();
    }
}

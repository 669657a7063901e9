/*
 * Overrides only the three host hooks of TakePhotoImpl, so the capture, crop and compress flow is
 * shared and only the context, the launcher and the permission request change.
 */
package com.milanix.android.asukaandroid.takePhoto.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/** TakePhotoImpl for a support Fragment: results and the permission answer come to the fragment. */
public class TakePhotoFragmentImpl extends TakePhotoImpl {
    private final Fragment fragment;

    public TakePhotoFragmentImpl(Fragment fragment, TakeResultListener listener) {
        // The parent gets no activity; every use of it is inside the three methods overridden
        // here.
        super(null, listener);
        this.fragment = fragment;
    }

    @Override
    protected Context getContext() {
        return fragment.getContext();
    }

    @Override
    protected void startForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void requestCameraPermission() {
        // The answer arrives in the fragment's onRequestPermissionsResult, not the activity's.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_PERMISSION);
    }
}

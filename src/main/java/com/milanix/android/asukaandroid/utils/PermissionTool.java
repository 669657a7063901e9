package com.milanix.android.asukaandroid.utils;

import android.hardware.Camera;

public class PermissionTool {

    /** True when the camera can be opened, which needs the CAMERA permission. */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            camera.getParameters();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Released on every path, including a failed getParameters, so the check never keeps
            // the camera open.
            if (camera != null) camera.release();
        }
    }
}

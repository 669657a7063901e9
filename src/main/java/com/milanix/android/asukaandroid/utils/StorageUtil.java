package com.milanix.android.asukaandroid.utils;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class StorageUtil {

    public static String get32UUID() {
        // 32 hex characters: the 36-character UUID text minus its four hyphens.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Path of fileName in the type's folder of external storage; the folder is created. */
    public static String getWritePath(String fileName, StorageType type) {
        // TYPE_TEMP gives <external storage>/vientiancespace/temp.
        File dir = new File(Environment.getExternalStorageDirectory(), "vientiancespace/" + type.directory);
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}

package com.ralrarix.android.VientianeSpace.utils;

import java.io.File;

/** File operations on the update download. */
public class FileUtils {

    /** Renames dirPath/oldName to dirPath/newName, replacing an older newName; true when done. */
    public static boolean renameFile(String dirPath, String oldName, String newName) {
        File from = new File(dirPath, oldName);
        if (!from.exists()) {
            return false;
        }
        // The same name counts as done, and nothing is touched.
        if (oldName.equals(newName)) {
            return true;
        }
        File to = new File(dirPath, newName);
        // The older file is deleted first, so renameTo does not meet an existing target. If that
        // delete fails, the rename may return false.
        if (to.exists()) {
            to.delete();
        }
        return from.renameTo(to);
    }
}

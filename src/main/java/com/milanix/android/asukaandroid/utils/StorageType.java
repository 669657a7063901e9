package com.milanix.android.asukaandroid.utils;

/** Folders under the app's storage directory. */
public enum StorageType {
    /**
     * The string is the folder name appended under vientiancespace/.
     */
    TYPE_TEMP("temp");

    final String directory;

    StorageType(String directory) {
        this.directory = directory;
    }
}

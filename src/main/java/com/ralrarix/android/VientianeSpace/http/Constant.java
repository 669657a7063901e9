/*
 * App-wide settings: a network-failure message, external-storage folders for saved images, audio
 * and user client files, SharedPreferences names, and an unread counter.
 */
package com.ralrarix.android.VientianeSpace.http;

import android.os.Environment;

import java.io.File;

/**
 * 配置文件
 */

public class Constant {
    public static String netErrResultMsg = "当前网络不给力，请稍后重试";
    /**
     * These paths are built once, at class load, from the external storage root at that time.
     */
    public static String save_img_url = Environment.getExternalStorageDirectory() + "/demo_img/";
    public static String save_audio_url = Environment.getExternalStorageDirectory() + "/demo_audio/";
    //首次安装
    public static final String FirstInstallSharePreference="first_install";
    public static final String Update="update";
    public static final String SharedPreferences="user";
    public final static String PATH_SDCARD = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + "wanxiangspace"
            + File.separator
            + "userClient";
    /**
     * Unlike the final keys above, this is mutable, so any caller can change it at run time.
     */
    public static int UNREAD_NUM = 1;

}

/*
 * Holds the server reply for unread-message counts: a response_param block of four integer
 * counters, a common_header block of string fields, and top-level error_code and error_message
 * strings.
 */
package com.ralrarix.android.VientianeSpace.Entity;

/**
 * 未读消息数量模型
 */

public class UnreadMessageBean {

    public ResponseParamBean response_param;
    public CommonHeaderBean common_header;
    public String error_code;
    public String error_message;

    /**
     * The counters are primitive ints, so any of them that is never assigned reads as 0 rather
     * than null.
     */
    public static class ResponseParamBean {

        public int friend_num;
        public int count_num;
        public int task_num;

        public int tease_num;
    }

    /**
     * Every header field is a String, including flag-like ones such as force_update_android and
     * is_auth, so each flag is carried as text and not as a boolean.
     */
    public static class CommonHeaderBean {

        public String update_flg;
        public String server_datetime;
        public String token;
        public String app_version_ios;
        public String app_version_android;
        public String current_version;
        public String alert_code;
        public String alert_message;
        public String link_ios;
        public String link_android;
        public String force_update_android;
        public String force_update_ios;
        public String have_task_process;
        public String is_auth;
    }
}

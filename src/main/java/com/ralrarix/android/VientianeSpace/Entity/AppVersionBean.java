/*
 * Holds an app-version reply: a header, an error code and message, and a response_param whose
 * version block gives the new version, a force flag, a name and an update URL.
 */
package com.ralrarix.android.VientianeSpace.Entity;

public class AppVersionBean {

    public CommonHeaderBean common_header;
    public String error_code;
    public String error_message;
    public ResponseParamBean response_param;

    public static class CommonHeaderBean {

        public String current_version;
        public String alert_code;
        public String alert_message;
        public String update_flg;
        public String app_version_ios;
        public String force_update_ios;
        public String app_version_android;
        public String force_update_android;
        public String link_ios;
        public String link_android;
        public String token;
        public String is_auth;
        public String have_task_process;
        public String server_datetime;
    }

    public static class ResponseParamBean {

        public VersionBean version;

        public static class VersionBean {

            /**
             * new_version and is_force are ints, so an unset value reads as 0; version_name and
             * update_url read as null instead.
             */
            public int new_version;
            public int is_force;
            public String version_name;
            public String update_url;
        }
    }
}

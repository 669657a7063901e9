/*
 * Holds a paged task list for the home screen: a header, an error code and message, and
 * response_param.mission_list, which pairs paging counters and page URLs with a data list of
 * tasks. Each DataBean mixes int codes used for comparison with string fields used for display.
 * Unset ints read as 0 and unset strings or lists as null, so a missing data list must be checked
 * before iterating.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import java.util.List;

public class HomeTaskBean {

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

        /**
         * The task list and its paging details sit one level below response_param, so readers go
         * through mission_list to reach data.
         */
        public MissionListBean mission_list;

        public static class MissionListBean {

            /**
             * Paging counters are ints, so a missing key reads as 0 and can't be told apart from a
             * real zero.
             */
            public int total;
            public int per_page;
            public int current_page;
            public int last_page;
            public String first_page_url;
            public String last_page_url;
            /**
             * Page URLs are strings here, while TaskStateListBean types the same two keys as
             * Object.
             */
            public String next_page_url;
            public String prev_page_url;
            public String path;
            public int from;
            public int to;
            public List<DataBean> data;

            public static class DataBean {

                public String u_id;
                public String id;
                public String task_type_description;
                /**
                 * The numeric code is the value to branch on; task_type_description is only its
                 * text form.
                 */
                public int task_type_code;
                public String task_type_sub_description;
                /**
                 * task_status_code and task_pass_status are separate ints, so a task's state is
                 * read from both together.
                 */
                public int task_status_code;
                public int task_pass_status;
                public String task_content;
                public String avatar;
                public String nickname;
                public String mobile;
                public String task_bounty;
                public String task_des_for_unpub;
                public String task_des_for_buy;
                public String task_des_for_order;
                public String task_des_for_admin;
                public String task_buy_finish_time;
                public String task_buy_pay_time;
                public String task_mine_show;
                public String task_user_show;
                public String task_single_time;
                public String address;
                public String address_detail;
                /**
                 * An int flag, not a boolean; compare it as a number.
                 */
                public int is_my;
                /**
                 * Flags such as task_end_flg and task_is_available are strings, unlike is_my, so
                 * they are compared as text.
                 */
                public String task_end_flg;
                public String auto_undo_time;
                public String task_is_available;
                public String tasks_created_at;
                public String tasks_finish_time;

                /**
                 * A string, so any countdown from it needs parsing first.
                 */
                public String surplus_time;
                /**
                 * Unlike TaskDetailJavaBean, where task_images is a List<String>, this value must
                 * be parsed before the images can be listed.
                 */
                public String task_images;//json串
            }
        }
    }
}

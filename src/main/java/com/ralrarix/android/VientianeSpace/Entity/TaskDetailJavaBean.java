/*
 * Holds a task detail reply: a header, an error code and message, and response_param.task_detail.
 * The detail gathers the task's money, times, address and the accepting user's details, with int
 * codes for identity, timing and status and both full image URLs and sized thumbnails. Unset ints
 * read as 0 and unset strings and lists as null, so optional blocks must be checked before use.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import java.util.List;

public class TaskDetailJavaBean {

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
         * All task data sits under task_detail, one level below response_param.
         */
        public TaskDetailBean task_detail;

        public static class TaskDetailBean {

            public String id;
            public String u_id;
            public String task_bounty;
            public String task_extra_bounty;
            /**
             * Times are strings and must be parsed before any date arithmetic.
             */
            public String task_single_time;
            public String task_buy_pay_time;
            public String task_buy_finish_time;
            public String task_content;
            public String auto_undo_time;
            public String avatar;
            public String nickname;
            public String mobile;
            /**
             * Coordinates are strings and need parsing before numeric use.
             */
            public String address_lat;
            public String address_lng;
            public String address;
            public String address_detail;
            public String address_consignee;
            public String address_mobile;
            public String before_time;
            public String task_des_for_unpub;
            public String task_des_for_buy;
            public String task_des_for_order;
            public String task_des_for_admin;
            public String task_mine_show;
            public String task_user_show;
            public String task_type_description;
            public String task_type_sub_description;
            public String tasks_created_at;
            public String tasks_finish_time;
            public String username;
            public String task_is_available;
            public String task_end_flg;
            /**
             * The accept_ fields describe the user who took the task; with no such user they stay
             * null.
             */
            public String accept_id;
            public String accept_avatar;
            public String accept_nickname;
            public String accept_mobile;
            public String accept_username;
            /**
             * identity is an int code and reads as 0 when absent.
             */
            public int identity;
            /**
             * An int, unlike HomeTaskBean's surplus_time, which is a string.
             */
            public int remaining_time;
            public int task_pass_status;
            public int task_status_code;
            public int task_type_code;
            /**
             * A list of image strings ready to use, unlike the string form in HomeTaskBean.
             */
            public List<String> task_images;
            public List<TaskCourseBean> task_course;

            public static class TaskCourseBean {

                public String code;
                public String text;
                public String time;
            }

            /**
             * Declared after the nested class it uses; field order in source has no effect on the
             * bean.
             */
            public List<TaskImageThumbBean> task_image_thumb;
            /**
             * A string like the other money fields, so sums need parsing first.
             */
            public String task_spend_bounty;

            /**
             * Width and height are ints and read as 0 when absent, so check them before dividing
             * for an aspect ratio.
             */
            public static class TaskImageThumbBean {
                public int width;
                public int height;
                public String image;
            }
        }
    }
}

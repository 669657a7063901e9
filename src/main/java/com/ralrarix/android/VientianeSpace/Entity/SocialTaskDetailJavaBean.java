/*
 * Holds a social task detail reply: a header, an error code and message, and
 * response_param.task_detail. The detail mixes int codes for branching with strings for text,
 * times and coordinates, and nests an acceptance alert, a list of accepting people, image URLs and
 * a list of progress steps. Unset ints read as 0 and unset strings, objects and lists as null, so
 * nested blocks must be null-checked before use.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import java.util.List;

public class SocialTaskDetailJavaBean {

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

            /**
             * A single nested object, not a list, holding a nickname, an avatar and an is_remind
             * flag.
             */
            public AcceptAlertBean accept_alert;
            public String id;
            public String u_id;
            public String task_title;
            public String task_content;
            public String task_bounty;
            public String single_time;
            public String auto_undo_time;
            public String avatar;
            public String nickname;
            public String mobile;
            public String before_time;
            public String single_pay_time;
            public String task_extra_bounty;
            public String order_province;
            public String order_city;
            /**
             * identity, task_type_code, task_status_code and pass_status are ints, so a missing
             * key reads as 0.
             */
            public int identity;
            public int task_type_code;
            public int task_status_code;
            public int pass_status;
            /**
             * Place name and coordinates are all strings; latitude and longitude need parsing
             * before numeric use.
             */
            public String position;
            public String latitude;
            public String longitude;
            public String address_id;
            public String finish_time;
            public String task_finish_time;
            public String task_condition;
            public String buy_pay_time;
            public String buy_finish_time;
            public String sys_del_flg;
            public String created_at;
            public String updated_at;
            /**
             * An int, unlike most values here, which are strings.
             */
            public int ver;
            /**
             * Each entry carries its own task_status_code and status, separate from the task's own
             * codes.
             */
            public List<AcceptPersonBean> accept_person;
            /**
             * A ready list of strings, whereas TaskStateListBean keeps task_images as one string
             * to be parsed.
             */
            public List<String> task_images;
            /**
             * Progress steps, each a code, text and time, all strings.
             */
            public List<TaskCourseBean> task_course;

            public static class AcceptAlertBean {
                public String nickname;
                public String avatar;
                /**
                 * An int flag; compare it as a number.
                 */
                public int is_remind;
            }

            public static class TaskCourseBean {

                public String code;
                public String text;
                public String time;
            }

            /**
             * amount is a string, so totals across entries need parsing first.
             */
            public static class AcceptPersonBean {

                public String id;
                public String u_id;
                public String task_id;
                public String amount;
                public String avatar;
                public String nickname;
                public String sex;
                /**
                 * Two separate ints, so an entry's state is read from both.
                 */
                public int task_status_code;
                public int status;
                public String updated_at;
                public String created_at;
                public String finish_time;
                public String sys_del_flg;
            }
        }
    }
}

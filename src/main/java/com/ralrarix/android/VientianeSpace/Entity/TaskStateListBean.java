/*
 * Holds a paged list of tasks: a header, an error code and message, and response_param.tasks with
 * paging counters, page URLs and a data list. Each entry carries a colour and time_text alongside
 * the task's codes, money, place and times. Unset ints read as 0 and unset strings and lists as
 * null.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import java.util.List;

public class TaskStateListBean {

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
         * The list and its paging details sit under tasks, one level below response_param.
         */
        public TasksBean tasks;

        public static class TasksBean {

            /**
             * Paging counters are ints, so a missing key reads as 0.
             */
            public int total;
            public int per_page;
            public int current_page;
            public int last_page;
            public String first_page_url;
            public String last_page_url;
            /**
             * Typed Object rather than String, so callers must check the type and cast before
             * using it as a URL.
             */
            public Object next_page_url;
            public Object prev_page_url;
            public String path;
            public int from;
            public int to;
            public List<DataBean> data;

            public static class DataBean {

                public String colour;//线条、节点的颜色
                /**
                 * Display text for the entry's time, held apart from the raw time fields.
                 */
                public String time_text;

                public String id;
                public String u_id;
                /**
                 * task_type_code, task_status_code and pass_status are ints for branching; the
                 * rest are mostly strings.
                 */
                public int task_type_code;
                public String single_time;
                public String auto_undo_time;
                public String single_pay_time;
                public String sys_del_flg;
                public String order_province;
                public String task_content;
                /**
                 * Money values are strings and need parsing before arithmetic.
                 */
                public String task_bounty;
                public String task_extra_bounty;
                public String order_city;
                public int task_status_code;
                public int pass_status;
                public String task_images;//json串
                public String position;
                /**
                 * Coordinates are strings and need parsing before numeric use.
                 */
                public String latitude;
                public String longitude;
                public String finish_time;
                public String task_finish_time;
                public String task_condition;
                public String buy_pay_time;
                public String buy_finish_time;
                public String created_at;
                public String updated_at;
                /**
                 * An int, unlike most values in this entry.
                 */
                public int ver;
                public String address_id;
                public String task_title;
            }
        }
    }
}

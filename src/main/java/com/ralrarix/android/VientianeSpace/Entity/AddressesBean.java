/*
 * Holds an address-list reply as public fields: a header block, an error code and message, and a
 * response_param whose address_list carries each address. Any field left unset stays null, or 0
 * for is_default.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import java.util.List;

public class AddressesBean {

    public CommonHeaderBean common_header;
    public String error_code;
    public String error_message;
    public ResponseParamBean response_param;

    /**
     * The same header fields are declared again in several other beans in this package, so a
     * change to the header must be repeated in each.
     */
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
        public List<AddressListBean> address_list;

        public static class AddressListBean {
            public String id;
            public String consignee;
            public String mobile;
            public String address;
            public String address_detail;
            /**
             * Coordinates are kept as strings and must be parsed before any arithmetic.
             */
            public String address_lat;
            public String address_lng;
            /**
             * An int flag rather than a boolean, so callers compare it against a number.
             */
            public int is_default;
            public String city;
        }
    }
}

/*
 * Has the same fields as TopicDetailBean but is a separate type, so neither can be assigned to the
 * other. It holds one tease_detail and three gift lists; unset ints read as 0 and unset objects
 * and lists as null.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import java.util.List;

public class TestBean {
    /**
     * One detail object, not a list, so callers read its fields directly after a null check.
     */
    public TeaseDetailBean tease_detail;
    public List<GiftFlowerListBean> gift_flower_list;
    public List<GiftStoolListBean> gift_stool_list;
    public List<GiftNewListBean> gift_new_list;
    public static class TeaseDetailBean {
        public String id;
        public String user_id;
        public String city_position;
        public String position;
        public String tease_text;
        /**
         * Gift, flower, stool, diss and like counts are ints here, while
         * RequestTopicDetailUpdateBean keeps like_num as a string.
         */
        public int gift_num;
        public int flower_num;
        public int stool_num;
        public String longitude;
        public String latitude;
        public int diss_num;
        public int like_num;
        public String avatar;
        public String nickname;
        public String before_time;
        public String avatar_thumb;
        public String created_at;
        /**
         * Two separate booleans that read as false when absent.
         */
        public boolean is_diss;
        public boolean is_like;
        public int comment_num;
        /**
         * Full image URLs and sized thumbnails are separate lists, so a thumbnail's position may
         * not match its image.
         */
        public List<String> tease_image;
        public List<TeaseImageThumbBean> tease_image_thumb;
        public String user_position;

        public static class TeaseImageThumbBean {

            public int width;
            public int height;
            public String image;
        }
    }

    /**
     * The three gift classes have identical fields but are distinct types, so one list can't hold
     * another's items.
     */
    public static class GiftFlowerListBean {
        public String id;
        public int gift_number;
        public String description;
        public String ios_gift_id;
    }

    public static class GiftStoolListBean {
        public String id;
        public int gift_number;
        public String description;
        public String ios_gift_id;
    }

    public static class GiftNewListBean {
        public String id;
        public int gift_number;
        public String description;
        public String ios_gift_id;
    }
}

/*
 * Holds a paged topic list: tease_list with paging counters and a data list, three gift lists, and
 * a black_user list. Each topic entry carries counts, like and diss flags, images, thumbnails and
 * a short comment list. TopicListItemBean reuses this class's GiftNewListBean and CommentBean, so
 * changes to those affect both beans.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import java.util.ArrayList;
import java.util.List;

public class TopicItemBean {

    /**
     * The topics and their paging details sit under tease_list.
     */
    public TeaseListBean tease_list;
    public List<GiftFlowerListBean> gift_flower_list;
    public List<GiftStoolListBean> gift_stool_list;
    public List<GiftNewListBean> gift_new_list;
    /**
     * An unbounded wildcard list, so items come out as Object and must be cast before use.
     */
    public List<?> black_user;

    /**
     * TopicListItemBean types its gift_new_list with this class, so changing it changes that bean
     * too.
     */
    public static class GiftNewListBean {
        public String description;
        public int gift_number;
        public String id;
        public String ios_gift_id;
    }

    public static class GiftFlowerListBean {
        public String description;
        public int gift_number;
        public String id;
        public String ios_gift_id;
    }

    public static class GiftStoolListBean {
        public String description;
        public int gift_number;
        public String id;
        public String ios_gift_id;
    }

    public static class TeaseListBean {

        /**
         * Paging counters are ints and read as 0 when absent.
         */
        public int current_page;
        public String first_page_url;
        public int from;
        public int last_page;
        public String last_page_url;
        public String next_page_url;
        public String path;
        public int per_page;
        public int to;
        public int total;
        public List<DataBean> data;

        public static class DataBean {

            public String id;
            public String city_position;
            public String created_at;
            public String latitude;
            public String longitude;
            public String position;
            public String tease_text;
            public String title;
            public String user_id;
            public String user_position;
            /**
             * Counts are ints and read as 0 when absent.
             */
            public int flower_num;
            public int stool_num;
            public int gift_num;
            public int diss_num;
            public int like_num;
            /**
             * An int flag rather than a boolean; compare it as a number.
             */
            public int is_hot;
            public String avatar;
            public String nickname;
            /**
             * Separate booleans that read as false when absent.
             */
            public boolean is_like;
            public boolean is_diss;
            public int comment_num;
            /**
             * Declared as ArrayList, not List, so any value set here must be an ArrayList.
             */
            public ArrayList<String> tease_image;
            /**
             * Thumbnails are a separate list from tease_image and are not paired by index here.
             */
            public List<TeaseImageThumbBean> tease_image_thumb;
            public List<CommentBean> comment;

            public static class TeaseImageThumbBean {

                public String image;
                public int width;
                public int height;
            }

            /**
             * TopicListItemBean types its comment list with this class, so changes here reach that
             * bean.
             */
            public static class CommentBean {

                public String id;
                public String nickname;
                public String content;
            }
        }
    }

}

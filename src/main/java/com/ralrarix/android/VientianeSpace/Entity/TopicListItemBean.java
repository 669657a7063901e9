/*
 * Holds a paged list of published topics under publish_tease_list, plus a gift list. Its gift and
 * comment lists use TopicItemBean's nested classes, while images and thumbnails use its own, so it
 * depends on both.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import java.util.ArrayList;
import java.util.List;

public class TopicListItemBean {

    /**
     * Typed with TopicItemBean.GiftNewListBean, so the items are that class.
     */
    public List<TopicItemBean.GiftNewListBean> gift_new_list;
    public PublishTeaseListBean publish_tease_list;

    public static class PublishTeaseListBean {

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
            public String latitude;
            public String longitude;
            public String position;
            public String tease_text;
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
            public String avatar;
            public String nickname;
            public boolean is_like;
            public boolean is_diss;
            public int comment_num;
            /**
             * avatar_thumb exists here but not in TopicItemBean's entries, so code shared between
             * them can't rely on it.
             */
            public String avatar_thumb;
            public String created_at;
            /**
             * Declared as ArrayList, so any value set here must be an ArrayList.
             */
            public ArrayList<String> tease_image;
            public List<TeaseImageThumbBean> tease_image_thumb;
            /**
             * Items are TopicItemBean.TeaseListBean.DataBean.CommentBean, the class from
             * TopicItemBean.
             */
            public List<TopicItemBean.TeaseListBean.DataBean.CommentBean> comment;

            public static class TeaseImageThumbBean {

                public String image;
                public int width;
                public int height;
            }

            public static class CommentBean {

                public String id;
                public String content;
                public String nickname;
            }
        }
    }

    public static class GiftNewListBean {

        public String id;
        public int gift_number;
        public String description;
        public String ios_gift_id;
    }
}

/*
 * Bundles one topic item's updated like and diss flags, counts, texts and list position. Counts
 * mix types: like_num and diss_num1 are strings while the flower, gift, stool and comment counts
 * are ints, so each is read accordingly.
 */
package com.ralrarix.android.VientianeSpace.Entity;

public class RequestTopicDetailUpdateBean {
    public boolean is_like;
    public boolean is_diss;
    public String like_num;
    public String diss_num1;
    public String content1;
    public String content2;//评论
    public String nickname1;
    public String nickname2;
    public int flower_num1;//收到的花
    public int gift_num1;//收到的礼物
    public int stool_num;
    public int comment_num;
    /**
     * An int position that ties this update to one entry in a list.
     */
    public int position;
}

/*
 * Plain holder of one blacklisted user, with a getter and setter for each field. Every field is
 * null until it is set.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.Models;

/** A blacklisted user from BLACK_LIST data; zimu is the index letter set locally. */
public class BlackUserModel {
    private String user_id;
    private String user_nickname;
    private String user_avatar;
    /**
     * Unlike the other three fields, zimu is filled in by local code rather than by the server
     * data.
     */
    private String zimu;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getZimu() {
        return zimu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }
}

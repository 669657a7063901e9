package com.ralrarix.android.VientianeSpace.app.Main.Models;

/** A friend (or blacklisted user) as the server lists it; zimu is the index letter set locally. */
public class PersonModel {
    /**
     * Server values are kept as strings; nothing here checks or converts them.
     */
    private String id;
    private String nickname;
    private String avatar;
    /**
     * null until set after parsing.
     */
    private String zimu;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getZimu() {
        return zimu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }
}

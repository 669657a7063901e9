// Stand-in for UMeng's SHARE_MEDIA: the sign-in platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only three platforms; the SDK's enum has many more.
     */
    QQ, WEIXIN, SINA;

    /** The platform of this name, or null. */
    public static SHARE_MEDIA convertToEmun(String name) {
        for (SHARE_MEDIA m : values()) {
            if (m.toString().equals(name)) {
                return m;
            }
        }
        return null;
    }
}

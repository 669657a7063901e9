/*
 * Wraps an unread-message count set through the constructor; the field stays public and can be
 * changed later.
 */
package com.ralrarix.android.VientianeSpace.Entity;

public class LeanCloudUnreadMessageBean {
    public int unreadNum;

    public LeanCloudUnreadMessageBean(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}

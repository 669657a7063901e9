/*
 * Stores a social task's selected media as picture-selector LocalMedia items, plus its content and
 * canletime.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class SocialTaskDataSavedBean {
    public List<LocalMedia> selectList;
    public String content;
    public String canletime;
}

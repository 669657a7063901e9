package com.ralrarix.android.VientianeSpace.Entity;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Draft of a topic while the user is editing.
 */
public class TopicDataSavedBean {

    public List<LocalMedia> selectList;
    public String position;
    /**
     * Field name spelled city_postion as it stands; renaming it breaks whatever reads the stored
     * draft.
     */
    public String city_postion;
    public String tasklatitude;
    public String tasklongitude;
    public String content;
}

/*
 * Stores a sale task's picture list, content, money and canletime, with money and canletime as
 * unparsed strings.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import com.ralrarix.android.VientianeSpace.app.UserCenter.Models.PicModel;

import java.util.List;

public class SaleTaskDataSavedBean {
    public List<PicModel> picList;
    public String content;
    public String money;
    public String canletime;
}

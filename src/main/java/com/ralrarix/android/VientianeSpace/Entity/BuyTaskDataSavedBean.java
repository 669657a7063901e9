/*
 * Stores a buy task's content, picture list, canletime, money and address, keeping money and
 * canletime as unparsed strings.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import com.ralrarix.android.VientianeSpace.app.UserCenter.Models.PicModel;

import java.util.List;

public class BuyTaskDataSavedBean {
    public String content;
    public List<PicModel> picList;
    public String canletime;
    public String money;
    public String address;
}

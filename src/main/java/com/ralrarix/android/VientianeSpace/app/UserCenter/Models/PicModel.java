package com.ralrarix.android.VientianeSpace.app.UserCenter.Models;

import java.io.Serializable;

/** One tile of a picture grid: a local path or URL, or the trailing "+" tile when isAdd. */
public class PicModel implements Serializable {
    /**
     * True only for the trailing "+" tile; picture tiles carry their path or URL in url instead.
     */
    private boolean isAdd;
    private String url;

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

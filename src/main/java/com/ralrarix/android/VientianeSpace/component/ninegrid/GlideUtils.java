/*
 * Builds Glide request options for list images.
 */
package com.ralrarix.android.VientianeSpace.component.ninegrid;

import com.bumptech.glide.request.RequestOptions;

/** Glide options shared by list items. */
public class GlideUtils {

    /**
     * Centre crop, with the same resource used as both placeholder and error image.
     */
    public static RequestOptions defaultCenterOption(int placeholderRes) {
        return new RequestOptions().centerCrop().placeholder(placeholderRes).error(placeholderRes);
    }

    /**
     * Circular crop, with separate placeholder and error images.
     */
    public static RequestOptions defaultCircleCenterOption(int placeholderRes, int errorRes) {
        return new RequestOptions().circleCrop().placeholder(placeholderRes).error(errorRes);
    }
}

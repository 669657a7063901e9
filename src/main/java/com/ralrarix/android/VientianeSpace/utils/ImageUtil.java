package com.ralrarix.android.VientianeSpace.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrarix.android.VientianeSpace.R;

/** Glide loading of avatars (round, default_head until loaded) and plain images. */
public class ImageUtil {

    public static void ShowHeader(ImageView view, String url) {
        ShowHeader(view, url, R.drawable.default_head);
    }

    public static void ShowHeader(ImageView view, String url, int placeholderRes) {
        // circleCrop makes the avatar round; one drawable stands for both loading and failure.
        Glide.with(view).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholderRes).error(placeholderRes))
                .into(view);
    }

    /** The picture the view shows (the layout's) stays until an image loads, and when none does. */
    public static void ShowIamge(ImageView view, String url) {
        // Read before Glide starts, because the load replaces the view's drawable.
        Drawable shown = view.getDrawable();
        Glide.with(view).load(url).apply(new RequestOptions().placeholder(shown).error(shown)).into(view);
    }

    /**
     * pathOrUrl may be a local file path or a URL; Glide takes either as a String model.
     */
    public static void loadImage(ImageView view, String pathOrUrl, int placeholderRes) {
        Glide.with(view).load(pathOrUrl)
                .apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes))
                .into(view);
    }
}

/*
 * Opens an image browser when a thumbnail in a nine-grid view is tapped. The grid draws from the
 * ImageInfo list given to the parent adapter, but the browser receives the separate tease_image
 * URL list and the tapped index. Both lists must be in the same order for the index to point at
 * the same picture. The tapped cell is used as the shared element of a scene transition.
 */
package com.ralrarix.android.VientianeSpace.app.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.milanix.android.asukaandroid.MilanixActivity;
import com.ralrarix.android.VientianeSpace.app.Photo.UI.ImageBrowserActivity;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class NineGridViewClickAdapter extends NineGridViewAdapter {
    private ArrayList<String> tease_image;
    private int statusHeight;

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo, ArrayList<String> tease_image) {
        super(context, imageInfo);
        this.tease_image = tease_image;
    }


    /**
     * Puts the tapped index, the image_type tag and the URL list in extras, then starts
     * ImageBrowserActivity with a transition from the tapped child view named photoView. The
     * context must be a MilanixActivity, or the cast throws ClassCastException.
     */
    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        bundle.putString("image_type", "image_album");
        bundle.putSerializable("images", tease_image);
        intent.putExtras(bundle);
        ((MilanixActivity) context).startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((MilanixActivity) context, nineGridView.getChildAt(index), "photoView").toBundle());
    }
}

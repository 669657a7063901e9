package com.ralrarix.android.VientianeSpace.views.simpleRecyclerView;

import android.view.View;

/**
 * Cached parts of one view's tag: shuxing holds the attribute names, value holds the JSON keys,
 * and tagParts holds the comma-split tag.
 */
public class cacheModel {
    public View view;
    public String[] shuxing;
    public String[] value;
    public String[] tagParts;
}

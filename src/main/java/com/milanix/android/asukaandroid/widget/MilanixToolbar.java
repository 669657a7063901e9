package com.milanix.android.asukaandroid.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/** The title bar every Milanix activity shows above its content. */
public class MilanixToolbar extends Toolbar {
    /**
     * The (Context, AttributeSet) constructor lets the toolbar be declared in layout XML.
     */
    public MilanixToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

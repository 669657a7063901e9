/*
 * Supplies CommonTabLayout with a fixed title string per tab.
 */
package com.ralrarix.android.VientianeSpace.Entity;

import com.milanix.android.asukaandroid.listener.CustomTabEntity;

/** A text-only tab of CommonTabLayout. */
public class TabEntity implements CustomTabEntity {
    private final String title;

    public TabEntity(String title) {
        this.title = title;
    }

    public String getTabTitle() {
        return title;
    }
}

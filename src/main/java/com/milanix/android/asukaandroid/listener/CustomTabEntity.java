package com.milanix.android.asukaandroid.listener;

/** One tab of CommonTabLayout: its title and icons (0 for none). */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}

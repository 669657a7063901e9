package com.milanix.android.asukaandroid.listener;

/** One tab of CommonTabLayout: its title. */
public interface CustomTabEntity {
    String getTabTitle();
}

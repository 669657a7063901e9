/*
 * Callbacks that take a tab position, one for selecting a tab and one for reselecting it.
 */
package com.milanix.android.asukaandroid.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}

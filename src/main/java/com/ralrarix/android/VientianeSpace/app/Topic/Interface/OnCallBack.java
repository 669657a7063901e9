package com.ralrarix.android.VientianeSpace.app.Topic.Interface;

/** Called back after a payment succeeds or a popup is confirmed. */
public interface OnCallBack {
    /**
     * Takes no arguments; the caller only learns that the action went through.
     */
    void callBack();
}

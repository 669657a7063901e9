package com.ralrarix.android.VientianeSpace.utils;

/** The app's name for the library's RefreshSender: messages go to the one all screens observe. */
public class RefreshSender {
    /**
     * One shared instance; it only forwards and keeps no state.
     */
    private static final RefreshSender instance = new RefreshSender();

    public static RefreshSender getInstances() {
        return instance;
    }

    public void sendMessage(String json) {
        com.milanix.android.asukaandroid.comm.RefreshSender.getInstances().sendMessage(json);
    }
}

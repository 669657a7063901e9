package com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog;

/** One choice of the action sheet; id is what the click listener receives. */
public class SheetItem {
    private final String strItemName;
    /**
     * Passed to the listener unchanged; items sharing an id cannot be told apart.
     */
    private final int id;

    public SheetItem(String name, int id) {
        this.strItemName = name;
        this.id = id;
    }

    public String getStrItemName() {
        return strItemName;
    }

    public int getId() {
        return id;
    }
}

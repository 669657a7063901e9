package com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog;

/** Receives the id of the tapped SheetItem. */
public interface OnSheetMyItemClickListner {
    /**
     * which is the SheetItem's id as given, not its position in the list.
     */
    void onClickItem(int which);
}

/*
 * Declares a PopupWindow subclass that adds no members of its own.
 */
package com.ralrarix.android.VientianeSpace.app.Wallet.popwindow;

import android.widget.PopupWindow;

public class PayInPopwindow extends PopupWindow {
}

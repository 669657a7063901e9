/*
 * Single-constant enum, restricted by annotation to use within its own library group.
 */
package com.ralrarix.android.VientianeSpace.component.rxbinding;

import android.support.annotation.RestrictTo;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

@RestrictTo(LIBRARY_GROUP)
public enum Notification {
  INSTANCE
}

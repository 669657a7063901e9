/*
 * Static entry point that turns a non-null View into an Observable of its click events, returned
 * as a new ViewClickObservable wrapping that view.
 */
package com.ralrarix.android.VientianeSpace.component.rxbinding;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.view.View;

import io.reactivex.Observable;

import static com.ralrarix.android.VientianeSpace.component.rxbinding.Preconditions.checkNotNull;

public class RxBinding {
  /** Create an observable of click events on {@code view}. */
  @CheckResult @NonNull public static Observable<Object> clicks(@NonNull View view) {
    // The null check runs first, so a null view fails here before any observable is built.
    checkNotNull(view, "view_sing_in == null");
    return new ViewClickObservable(view);
  }
}

/*
 * Null checks that hand the checked value back, so one call can both check and assign; a null
 * throws NullPointerException carrying the given message.
 */
package com.ralrarix.android.VientianeSpace.component.rxbinding;

/** Argument checks for the bindings. */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}

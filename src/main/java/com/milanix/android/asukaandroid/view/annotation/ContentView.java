package com.milanix.android.asukaandroid.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Layout the Milanix base activity or fragment inflates for the annotated class. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    /**
     * Layout resource id; RUNTIME retention keeps it readable by reflection while the app runs.
     */
    int value();
}

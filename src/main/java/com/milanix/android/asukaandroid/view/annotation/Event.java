package com.milanix.android.asukaandroid.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Method {@code (View)} called when one of the views with these ids is clicked. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /**
     * Several ids may share one handler method.
     */
    int[] value();

    /**
     * Listener type to attach; a click listener unless given.
     */
    Class<?> type() default View.OnClickListener.class;
}

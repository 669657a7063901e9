/*
 * Entries are added by MilanixActivity.onCreate and removed in its onDestroy; finishActivity and
 * finishAllActivity call finish on the matching entries.
 */
package com.milanix.android.asukaandroid.comm;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open Milanix activities, so that a flow can close screens it does not hold. */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Class<?> cls) {
        // Iterates a copy so the list can change while the activities finish.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}

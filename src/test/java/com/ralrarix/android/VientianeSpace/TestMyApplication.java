package com.ralrarix.android.VientianeSpace;

import com.ralrarix.android.VientianeSpace.Entity.MainPageBean;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Host: each test begins as a new process of the app would. Robolectric keeps the app's classes loaded
 * across tests, so the singletons the app keeps in static fields (its page fragments among them) are
 * emptied before each test.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    private static final String[] SINGLETONS = {
            "app.Topic.Fragment.Fragment_Complain", "app.Task.Fragment.Fragment_Task",
            "app.Task.Fragment.GoFragment", "app.Task.Fragment.BuyFragment", "app.Task.Fragment.SaleFragment",
            "app.Task.Fragment.Fragment_Sale", "app.Task.Fragment.EndTaskFragment",
            "app.Task.Fragment.Fragment_OngoingTask", "app.Task.Fragment.Fragment_EndTask",
            "app.Task.Fragment.Fragment_ToPayTask", "app.Task.Fragment.OngoingTaskFragment",
            "app.Task.Fragment.ToPayTaskFragment", "Entity.RxMainTabBean"};

    @Override
    public void beforeTest(Method method) {
        try {
            for (String name : SINGLETONS) {
                Class<?> type = Class.forName("com.ralrarix.android.VientianeSpace." + name);
                for (Field field : type.getDeclaredFields()) {
                    // Only static fields of the class's own type are cleared, which means the
                    // instance itself. Other statics keep their values.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        // A null target is allowed because the field is static.
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A name in SINGLETONS that no longer resolves fails every test at start instead of
            // being skipped.
            throw new IllegalStateException(e);
        }
        // These page indexes are static as well and go back to 0 before each test.
        MainPageBean.pageInMainActivity = 0;
        MainPageBean.pageInFragment4MainActivity = 0;
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}

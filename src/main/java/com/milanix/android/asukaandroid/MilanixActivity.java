/*
 * Base activity that fixes the order in which every screen's setup runs: first the shell layout
 * and toolbar, then the subclass layout, then view binding, then initView and initEvent. Each
 * instance registers with AppManager and RefreshSender in onCreate and leaves both in onDestroy.
 * onDestroy also disposes the subscriptions from addSubscribe and closes the loader.
 * sendObseverMsg and update are the two ends of the JSON message exchange, and MilanixFragment
 * reuses inject.
 */
package com.milanix.android.asukaandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.comm.AppManager;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.comm.utils.ToastUtil;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.MilanixToolbar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base screen: a MilanixToolbar (the support action bar, titled from the "activityTitle" extra) above
 * the {@link ContentView} layout; {@link ViewInject} fields and {@link Event} methods are bound before
 * initView() and initEvent() run. RefreshSender messages (JSON strings) arrive in oberserMsg.
 */
public abstract class MilanixActivity extends AppCompatActivity implements Observer {
    /**
     * Intent extra key read in onCreate for the toolbar title; MilanixFragment writes the same key
     * as a literal.
     */
    private static final String TITLE = "activityTitle";
    private MilanixToolbar toolBar;
    /**
     * Holder that every layout is inflated into; setContentView relies on onCreate having set it
     * first.
     */
    private ViewGroup content;
    private Dialog loading;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected abstract void initView();

    protected abstract void initEvent();

    /**
     * Gets each RefreshSender message delivered to this screen: type is its "type" field and json
     * is the whole parsed object, that field included.
     */
    protected abstract void oberserMsg(String type, JSONObject json);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        RefreshSender.getInstances().addObserver(this);
        // Calls the super version because this class's own setContentView inflates into content,
        // which is still null at this point.
        super.setContentView(R.layout.milanix_activity_base);
        toolBar = findViewById(R.id.milanix_toolbar);
        content = findViewById(R.id.milanix_content);
        String title = getIntent().getStringExtra(TITLE);
        // a title set before setSupportActionBar keeps the activity label from replacing it
        toolBar.setTitle(title == null ? "" : title);
        setSupportActionBar(toolBar);
        // The up arrow reports android.R.id.home, which onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without the annotation, content stays empty and inject sets every ViewInject field to
        // null.
        ContentView layout = getClass().getAnnotation(ContentView.class);
        if (layout != null) {
            setContentView(layout.value());
        }
        // Injection needs the inflated layout and must finish before initView, which reads the
        // bound fields.
        inject(this, MilanixActivity.class, content);
        initView();
        initEvent();
    }

    /** Layouts go below the toolbar, also when a subclass sets another one later. */
    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes a second call replace the layout instead of stacking it under the
        // first.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // a loader left open by a screen that moved on would block it on return
        dissmisLoging();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RefreshSender.getInstances().deleteObserver(this);
        AppManager.getAppManager().removeActivity(this);
        // Ends every subscription added with addSubscribe; a disposed CompositeDisposable also
        // disposes anything added to it later.
        disposables.dispose();
        dissmisLoging();
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a String holding a JSON object; any other type throws ClassCastException
        // here.
        JSONObject json = JSON.parseObject((String) arg);
        oberserMsg(json.getString("type"), json);
    }

    public void sendObseverMsg(String type, JSONObject data) {
        // Writes type into the caller's object, replacing any "type" it already had, before the
        // object is serialized.
        data.put("type", type);
        RefreshSender.getInstances().sendMessage(data.toJSONString());
    }

    public MilanixToolbar getToolBar() {
        return toolBar;
    }

    public Context getContext() {
        return this;
    }

    public void addSubscribe(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * A null title ends up as an empty toolbar title on the new screen.
     */
    public void startActivity(Class<?> cls, String title) {
        startActivity(cls, title, null);
    }

    public void startActivity(Class<?> cls, String title, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the extras, so this title wins over an "activityTitle" key inside them.
        intent.putExtra(TITLE, title);
        startActivity(intent);
    }

    public void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showLoging() {
        if (loading == null) {
            loading = new Dialog(this);
            loading.setContentView(R.layout.milanix_loading);
            loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Taps outside the dialog are ignored, but setCanceledOnTouchOutside does not stop the
            // back key from cancelling it.
            loading.setCanceledOnTouchOutside(false);
        }
        // Repeated calls show only one dialog, and nothing is shown while the activity is
        // finishing.
        if (!loading.isShowing() && !isFinishing()) {
            loading.show();
        }
    }

    public void dissmisLoging() {
        // Does nothing when the loader was never created or is already hidden.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showWarning(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public void showSuccess(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public void showWarningOnMainThread(final String msg) {
        // Lets worker threads report, since the Toast is then shown from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWarning(msg);
            }
        });
    }

    /** Binds the annotated (private) fields and click methods of target's classes below base to views in root. */
    static void inject(final Object target, Class<?> base, View root) {
        // Walks from the runtime class up to base, excluding base: for a screen extending
        // MilanixTakePhotoActivity it scans that screen, then MilanixTakePhotoActivity, and stops
        // at MilanixActivity. The null test ends the walk if base is not an ancestor.
        for (Class<?> c = target.getClass(); c != base && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                field.setAccessible(true);
                try {
                    // A missing id leaves the field null; a view of the wrong type makes Field.set
                    // throw IllegalArgumentException.
                    field.set(target, root.findViewById(vi.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) continue;
                method.setAccessible(true);
                // every handler in the app is a click handler (Event.type is OnClickListener)
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The method must accept a single View argument, or invoke throws
                            // IllegalArgumentException.
                            method.invoke(target, v);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                };
                for (int id : event.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
        }
    }
}

/*
 * RefreshSender observation spans onCreate to onDestroy, while binding, initView and initEvent
 * happen once for each created view. Messages use the same JSON form with a "type" field as
 * MilanixActivity, and the UI helpers need a MilanixActivity host.
 */
package com.milanix.android.asukaandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.view.annotation.ContentView;

import java.util.Observable;
import java.util.Observer;

/**
 * Base fragment: inflates its {@link com.milanix.android.asukaandroid.view.annotation.ContentView}
 * layout, binds the annotated views, then runs initView(root) and initEvent(). The loader and the
 * toasts are those of the host MilanixActivity.
 */
public abstract class MilanixFragment extends Fragment implements Observer {

    protected abstract void initView(View root);

    protected abstract void initEvent();

    protected abstract void oberserMsg(String type, JSONObject json);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than its view's, so oberserMsg can run
        // while no view exists.
        RefreshSender.getInstances().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentView layout = getClass().getAnnotation(ContentView.class);
        if (layout == null) {
            // Without the annotation, neither binding nor initView nor initEvent runs.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false because the fragment manager adds the returned view to container.
        View root = inflater.inflate(layout.value(), container, false);
        // The walk stops at MilanixFragment, so only subclass fields and methods are bound.
        MilanixActivity.inject(this, MilanixFragment.class, root);
        initView(root);
        initEvent();
        return root;
    }

    @Override
    public void onDestroy() {
        RefreshSender.getInstances().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a String holding a JSON object.
        JSONObject json = JSON.parseObject((String) arg);
        oberserMsg(json.getString("type"), json);
    }

    public void sendObseverMsg(String type, JSONObject data) {
        // Overwrites any "type" already in the caller's object.
        data.put("type", type);
        RefreshSender.getInstances().sendMessage(data.toJSONString());
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    public void startActivity(Class<?> cls, String title) {
        startActivity(cls, title, null);
    }

    public void startActivity(Class<?> cls, String title, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Same key that MilanixActivity reads for the toolbar title.
        intent.putExtra("activityTitle", title);
        startActivity(intent);
    }

    private MilanixActivity host() {
        // Throws ClassCastException unless the host is a MilanixActivity; returns null once the
        // fragment is detached.
        return (MilanixActivity) getActivity();
    }

    public void showLoging() {
        host().showLoging();
    }

    public void dissmisLoging() {
        host().dissmisLoging();
    }

    public void showWarning(String msg) {
        host().showWarning(msg);
    }

    public void showSuccess(String msg) {
        host().showSuccess(msg);
    }

    public void showWarningOnMainThread(String msg) {
        // upload threads may report after the fragment left its activity
        MilanixActivity host = host();
        if (host != null) {
            host.showWarningOnMainThread(msg);
        }
    }
}

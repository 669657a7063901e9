package com.ralrarix.android.VientianeSpace.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the ButterKnife screens: sets getLayout(), binds the views through the generated
 * _ViewBinding, then runs initEventAndData(). The back arrow is given this as click listener.
 */
public abstract class Activity_Base extends AppCompatActivity implements View.OnClickListener {
    private Unbinder unbinder;

    protected abstract int getLayout();

    protected abstract void initEventAndData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        // Bound after setContentView, so the views exist, and before initEventAndData, so
        // subclasses see bound fields.
        unbinder = ButterKnife.bind(this);
        initEventAndData();
    }

    @Override
    protected void onDestroy() {
        // Unbound before super.onDestroy so the view references are released. The null check
        // covers an onCreate that failed before binding.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    /** The only view subclasses hand this listener is the toolbar's back arrow. */
    @Override
    public void onClick(View v) {
        finish();
    }

    public void showSuccess(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}

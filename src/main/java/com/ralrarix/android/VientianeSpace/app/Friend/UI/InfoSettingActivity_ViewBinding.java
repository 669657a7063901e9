/*
 * Connects an InfoSettingActivity's view fields to views found by id under a root view and routes
 * clicks on the report and delete text views to the activity's onViewClicked. The one-argument
 * constructor passes the window's decor view as that root. The two-argument constructor does every
 * lookup and sets both listeners, and unbind later clears the fields and detaches those listeners.
 * unbind can run only once per binding, because a second call finds the target already null and
 * throws.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrarix.android.VientianeSpace.R;

public class InfoSettingActivity_ViewBinding implements Unbinder {
  private InfoSettingActivity target;

  /**
   * Holds the report view so unbind can remove its click listener; the field below does the same
   * for the delete view.
   */
  private View view2131297100;

  private View view2131297050;

  @UiThread
  public InfoSettingActivity_ViewBinding(InfoSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InfoSettingActivity_ViewBinding(final InfoSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent under source, so the layout must contain every
    // id looked up here.
    view = Utils.findRequiredView(source, R.id.tv_report, "field 'tvReport' and method 'onViewClicked'");
    target.tvReport = Utils.castView(view, R.id.tv_report, "field 'tvReport'", TextView.class);
    view2131297100 = view;
    // Both clickable views call the same onViewClicked and pass the clicked view, so the activity
    // must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvBlack = Utils.findRequiredViewAsType(source, R.id.tv_black, "field 'tvBlack'", TextView.class);
    target.switchBlack = Utils.findRequiredViewAsType(source, R.id.switch_black, "field 'switchBlack'", Switch.class);
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onViewClicked'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    view2131297050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.tv_title_toolbar, "field 'tvTitleToolbar'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoSettingActivity target = this.target;
    // Nulling target before clearing the fields is what makes a repeated unbind fail instead of
    // silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvReport = null;
    target.tvBlack = null;
    target.switchBlack = null;
    target.tvDelete = null;
    target.ivBack = null;
    target.tvTitleToolbar = null;

    // Detaching the listeners drops the anonymous listeners, which hold a reference to the
    // activity.
    view2131297100.setOnClickListener(null);
    view2131297100 = null;
    view2131297050.setOnClickListener(null);
    view2131297050 = null;
  }
}

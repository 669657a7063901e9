/*
 * Wraps a PopupWindow: PopupWindowBuilder collects the layout, focus and outside-touch settings
 * and a dismiss listener, and create inflates the layout and builds a window sized to its content.
 * The returned object wires click handlers on views inside the layout and shows the window below
 * an anchor. Its methods return this, so calls chain.
 */
package com.ralrarix.android.VientianeSpace.views.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A PopupWindow over an inflated layout, built with PopupWindowBuilder. */
public class CustomPopWindow {

    public interface OnPopClickListener {
        void onPopClick();
    }

    private final PopupWindow popupWindow;
    private final View contentView;

    private CustomPopWindow(PopupWindowBuilder b) {
        // Inflating with no parent means the root's own layout width and height are not applied;
        // the window's WRAP_CONTENT size governs.
        contentView = LayoutInflater.from(b.context).inflate(b.layoutRes, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, b.focusable);
        popupWindow.setOutsideTouchable(b.outsideTouchable);
        // A background is what lets a touch outside dismiss the window on older platforms.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(b.onDismissListener);
    }

    /** Runs the listener when the view is tapped, then closes the popup. */
    public CustomPopWindow setViewClickListener(int viewId, final OnPopClickListener listener) {
        // viewId must name a view in the inflated layout, and listener must be non-null, since it
        // is called without a check.
        contentView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onPopClick();
            }
        });
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        return this;
    }

    public static class PopupWindowBuilder {
        private final Context context;
        /**
         * Starts at 0, so setView must be called before create, which inflates this resource.
         */
        private int layoutRes;
        /**
         * By default the popup takes focus and a touch outside closes it.
         */
        private boolean focusable = true;
        private boolean outsideTouchable = true;
        /**
         * May stay null, in which case nothing runs on dismiss.
         */
        private PopupWindow.OnDismissListener onDismissListener;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}

/*
 * Steps through a fixed set of full-screen introduction images, one per tap, over a translucent
 * backdrop. index selects the current entry of pic: each tap on the image advances it, and a tap
 * on the last image closes the window. The skip button closes it at any point.
 */
package com.ralrarix.android.VientianeSpace.app.Main.Popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrarix.android.VientianeSpace.R;

/**
 * 翻页介绍
 */

public class DescribePopWindow extends PopupWindow {
    private Context mContext;
    /**
     * Position in pic, from 0 up to pic.length - 1. It is not reset on dismiss, so a later show
     * continues from the page that was showing.
     */
    private int index = 0;
    private int[] pic = {R.drawable.popwindow_describe1, R.drawable.popwindow_describe2, R.drawable.popwindow_describe4, R.drawable.popwindow_describe5};

    public DescribePopWindow(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_describe, null, false);
        setContentView(view);
        final ImageView iv = view.findViewById(R.id.pic);
        iv.setImageResource(pic[index]);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setOutsideTouchable(false);
        update();
        setBackgroundDrawable(new ColorDrawable(0x70000000));
        setAnimationStyle(R.style.ActionSheetDialogAnimation);

        TextView skip = view.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With four images, taps on pages 0, 1 and 2 advance to the next page, and a tap
                // on page 3 dismisses.
                if (index == pic.length - 1) {
                    dismiss();
                } else {
                    index++;
                    iv.setImageResource(pic[index]);
                }
            }
        });
    }

    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}

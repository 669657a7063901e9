/*
 * Builds the sheet in code: the constructor lays out two white rounded blocks inside a
 * bottom-anchored, full-width Dialog with a transparent window, setSheetItems fills the upper
 * block with tappable rows separated by thin lines, and show displays it. The lower block holds
 * only the bold cancel row. Items may be set before or after showing, and setting them again
 * replaces the previous rows.
 */
package com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * iOS-style action sheet at the bottom of the screen: the items in one rounded block, "取消" in
 * another. A tap reports the item's id and closes the sheet.
 */
public class IosDialog {
    private final Context context;
    private final Dialog dialog;
    /**
     * The upper block, kept as a field so setSheetItems can clear and refill it.
     */
    private final LinearLayout items;

    public IosDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(10);
        root.setPadding(pad, pad, pad, pad);
        items = block();
        root.addView(items);
        LinearLayout cancelBlock = block();
        TextView cancel = row("取消");
        cancel.getPaint().setFakeBoldText(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBlock.addView(cancel);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10dp top margin separates the cancel block from the items block.
        lp.topMargin = pad;
        root.addView(cancelBlock, lp);
        dialog.setContentView(root);
        // Tapping outside the blocks closes the sheet without calling any listener, as the cancel
        // row does.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window background is made transparent so only the rounded white blocks show, not
            // the dialog's default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setSheetItems(ArrayList<SheetItem> sheetItems, final OnSheetMyItemClickListner listener) {
        // Clearing first lets the same dialog be reused with a new list; an empty list leaves the
        // upper block with no rows.
        items.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++) {
            final SheetItem item = sheetItems.get(i);
            // A 1px divider goes before every row except the first, so n items get n - 1 lines.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                items.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = row(item.getStrItemName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs, and with a null listener a tap
                    // only closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClickItem(item.getId());
                    }
                }
            });
            items.addView(row);
        }
    }

    public void show() {
        dialog.show();
    }

    private LinearLayout block() {
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        block.setBackground(bg);
        return block;
    }

    private TextView row(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(0xFF037BFF);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return tv;
    }

    private int dp(float v) {
        // The result is truncated: 10dp at density 2.75 is 27.5px and becomes 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }
}

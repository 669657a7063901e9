// Stand-in for Android-PickerView's TimePickerView: a dialog of NumberPickers for the enabled fields; confirm returns the Date.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder b;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private String title = "";
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder builder) {
        b = builder;
    }

    public void setTitleText(String text) {
        title = text;
    }

    public void show() {
        final Calendar c = (Calendar) b.date.clone();
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(b.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button("取消", b.cancelColor);
        final Button submit = button("确定", b.submitColor);
        TextView titleView = new TextView(b.context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        View divider = new View(b.context);
        divider.setBackgroundColor(b.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        LinearLayout wheels = new LinearLayout(b.context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (i >= b.type.length || !b.type[i]) continue;
            NumberPicker p = new NumberPicker(b.context);
            p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            int value = c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            p.setMinValue(i == 0 ? 1900 : i == 1 || i == 2 ? 1 : 0);
            p.setMaxValue(i == 0 ? 2100 : i == 1 ? 12 : i == 2 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : i == 3 ? 23 : 59);
            p.setValue(value);
            // Below API 29 the chosen content text size is never applied here, while
            // Android-PickerView's wheels use it on every API level.
            if (Build.VERSION.SDK_INT >= 29) p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSize, b.context.getResources().getDisplayMetrics()));
            pickers[i] = p;
            wheels.addView(p);
            TextView label = new TextView(b.context);
            label.setText(b.labels[i]);
            wheels.addView(label);
        }
        NumberPicker.OnValueChangeListener monthDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (pickers[2] == null) return;
                Calendar m = Calendar.getInstance();
                m.clear();
                m.set(pickers[0] != null ? pickers[0].getValue() : c.get(Calendar.YEAR), (pickers[1] != null ? pickers[1].getValue() : c.get(Calendar.MONTH) + 1) - 1, 1);
                pickers[2].setMaxValue(m.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        if (pickers[0] != null) pickers[0].setOnValueChangedListener(monthDays);
        if (pickers[1] != null) pickers[1].setOnValueChangedListener(monthDays);
        root.addView(wheels);
        // Always shown as a Dialog here, while Android-PickerView by default shows the picker at
        // the bottom of the activity's content unless it is built as a dialog.
        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c.set(Calendar.MILLISECOND, 0);
                for (int i = 0; i < 6; i++) {
                    if (pickers[i] != null) c.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
                }
                dialog.dismiss();
                if (b.listener != null) b.listener.onTimeSelect(c.getTime(), submit);
            }
        });
        dialog.show();
    }

    private Button button(String text, int color) {
        Button button = new Button(b.context);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(0);
        return button;
    }
}

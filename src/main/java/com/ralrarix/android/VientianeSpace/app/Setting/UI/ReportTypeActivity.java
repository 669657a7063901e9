/*
 * Offers five report reasons and returns the tapped one to the caller as a result. Each row's
 * listener calls returnResult with a fixed code from 10 to 50 and a label. returnResult puts them
 * in the trouble_type and trouble_desc extras that ReportTopicActivity reads, sets RESULT_OK and
 * closes the screen. The listeners set in initEvent use the views found in initView, so initView
 * must run first.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.ralrarix.android.VientianeSpace.R;

/**
 * 选择举报类型
 */
@ContentView(R.layout.activity_report_type)
public class ReportTypeActivity extends MilanixActivity {

    /**
     * Codes returned as trouble_type, one per row in steps of ten; for example, the third row
     * returns 30.
     */
    private static final int AREA_ONE = 10;
    private static final int AREA_TWO = 20;
    private static final int AREA_THREE = 30;
    private static final int AREA_FOUR = 40;
    private static final int AREA_FIVE = 50;
    private TextView tv_one;
    private TextView tv_two;
    private TextView tv_three;
    private TextView tv_four;
    private TextView tv_five;

    @Override
    protected void initView() {
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        tv_three = findViewById(R.id.tv_three);
        tv_four = findViewById(R.id.tv_four);
        tv_five = findViewById(R.id.tv_five);
    }

    @Override
    protected void initEvent() {
        // Each row passes its own code and a fixed label, which the caller shows in its type
        // field.
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(AREA_ONE, "色情低俗");
            }
        });

        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(AREA_TWO, "政治敏感");
            }
        });

        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(AREA_THREE, "违法犯罪");
            }
        });

        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(AREA_FOUR, "发布垃圾广告,贩卖假币");
            }
        });

        tv_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(AREA_FIVE, "造谣传谣,涉嫌欺诈");
            }
        });
    }

    /**
     * Delivers the code and label as extras with RESULT_OK and finishes, so the caller's
     * onActivityResult receives both in one reply.
     */
    private void returnResult(int area_type, String desc) {
        Intent intent = new Intent();
        intent.putExtra("trouble_type", area_type);
        intent.putExtra("trouble_desc", desc);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void oberserMsg(String s, JSONObject jsonObject) {

    }
}

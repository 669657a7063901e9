/*
 * Shows three tappable areas; tapping one hands the area's number and a display label back to the
 * screen that opened this one for a result, then closes. initEvent attaches listeners to the views
 * that initView looks up, so initView has to run first.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.ralrarix.android.VientianeSpace.R;

@ContentView(R.layout.activity_trouble_type)
public class TroubleTypeActivity extends MilanixActivity {

    /**
     * These codes (10, 20 and 30) are what the caller reads from the "trouble_type" extra; the
     * label it reads from "trouble_desc" is passed separately with each click.
     */
    private static final int AREA_TOPIC = 10;//吐槽板块
    private static final int AREA_TASK = 20;//任务板块
    private static final int AREA_OTHER = 30;//其他

    /**
     * Filled in initView; they stay null until then, and initEvent would throw if it ran first.
     */
    private TextView tv_topic_area;//吐槽板块
    private TextView tv_task_area;//任务板块
    private TextView tv_other_area;//其他



    @Override
    protected void initView() {
        tv_topic_area = findViewById(R.id.tv_topic_area);
        tv_task_area = findViewById(R.id.tv_task_area);
        tv_other_area = findViewById(R.id.tv_other_area);
    }

    @Override
    protected void initEvent() {

        // Each area maps to exactly one fixed code and label pair, so no other input reaches
        // returnResult.
        tv_topic_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(AREA_TOPIC,"吐槽模块");
            }
        });

        tv_task_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(AREA_TASK,"任务板块");
            }
        });

        tv_other_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult(AREA_OTHER,"其他");
            }
        });
    }

    @Override
    protected void oberserMsg(String Type, JSONObject jsonMsg) {

    }

    /**
     * 数据返回
     * @param trouble_type
     * @param trouble_desc
     */
    private void returnResult(int trouble_type,String trouble_desc){
        // This intent only carries the result data back and is never used to start an activity.
        Intent intent = new Intent();
        intent.putExtra("trouble_type",trouble_type);
        intent.putExtra("trouble_desc",trouble_desc);
        // Callers checking for RESULT_OK get the extras; finish() then closes this screen right
        // after the result is set.
        setResult(RESULT_OK,intent);
        finish();
    }
}

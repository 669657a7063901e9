/*
 * Lets the user pick one of four gifts: tapping a gift image records its index, 0 to 3, and
 * outlines only that image. Confirming sends a message whose type is the has_select argument,
 * carrying the chosen index, or shows a warning if nothing is chosen. Cancel, or releasing a touch
 * above the panel, sends "close" instead. Messages go out through the base class's sendObseverMsg,
 * which the hosting dialog receives.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.Fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;

@ContentView(R.layout.fragment_gift)
public class GiftFragment extends MilanixFragment {

    @ViewInject(R.id.linMain)
    private View linMain;

    @ViewInject(R.id.contentView)
    private LinearLayout contentView;

    private ImageView iv_gift_heart;
    private ImageView iv_gift_is_you;
    private ImageView iv_gift_brick;
    private ImageView iv_gift_unbending;
    private TextView tv_to_who;

    private String has_select;


    @Override
    protected void initView(View view) {
        // Without arguments, the method returns before any listener is attached, so the gift
        // images stay inert and position stays -1.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String toWho = bundle.getString("toWho");
        has_select = bundle.getString("has_select");

        iv_gift_heart = view.findViewById(R.id.iv_gift_heart);
        iv_gift_is_you = view.findViewById(R.id.iv_gift_is_you);
        iv_gift_brick = view.findViewById(R.id.iv_gift_brick);
        iv_gift_unbending = view.findViewById(R.id.iv_gift_unbending);

        tv_to_who = view.findViewById(R.id.tv_to_who);

        tv_to_who.setText(toWho);

        // Each listener stores its index before drawing the outline, so position matches the
        // highlighted image.
        iv_gift_heart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = 0;
                selectGift(0);
            }
        });
        iv_gift_is_you.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = 1;
                selectGift(1);
            }
        });
        iv_gift_brick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = 2;
                selectGift(2);
            }
        });
        iv_gift_unbending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = 3;
                selectGift(3);
            }
        });
    }


    /**
     * -1 means no gift has been chosen yet; onSure treats any negative value that way.
     */
    private int position = -1;

    private void selectGift(int p) {
        // Clears all four backgrounds first, so at most one image is outlined; a value outside 0
        // to 3 leaves none outlined.
        iv_gift_heart.setBackgroundResource(0);
        iv_gift_is_you.setBackgroundResource(0);
        iv_gift_brick.setBackgroundResource(0);
        iv_gift_unbending.setBackgroundResource(0);
        switch (p) {
            case 0:
                iv_gift_heart.setBackgroundResource(R.drawable.shape_frame_border_3);
                break;
            case 1:
                iv_gift_is_you.setBackgroundResource(R.drawable.shape_frame_border_3);
                break;
            case 2:
                iv_gift_brick.setBackgroundResource(R.drawable.shape_frame_border_3);
                break;
            case 3:
                iv_gift_unbending.setBackgroundResource(R.drawable.shape_frame_border_3);
                break;
        }

    }

    /**
     * Incoming messages are ignored by this page.
     */
    @Override
    protected void oberserMsg(String message, JSONObject object) {
    }

    @Override
    protected void initEvent() {
        // Compares the release point's y with linMain's top: with a top of 600, releasing at y 400
        // sends "close", while releasing at 700 does nothing. Returning true consumes every touch
        // on contentView.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = linMain.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        sendObseverMsg("close", new JSONObject());
                    }
                }
                return true;
            }
        });
    }

    @Event(value = R.id.cancel)
    private void onClose(View view) {
        sendObseverMsg("close", new JSONObject());
    }

    @Event(value = R.id.sure)
    private void onSure(View view) {
        // Sends {"position": n} under the has_select type from the arguments, for example position
        // 2 after tapping iv_gift_brick.
        if (position >= 0) {
            JSONObject data = new JSONObject();
            data.put("position", position);
            sendObseverMsg(has_select, data);
        } else {
            showWarning("请选择礼物");
        }
    }

}

/*
 * Shows a full-screen, centered popup with a user's avatar, nickname and two tip lines, used to
 * confirm joining a social task. showSingleButton chooses between a lone button that only
 * dismisses and a cancel/confirm pair. Confirm runs the callback but leaves the popup open. Taps
 * on the backdrop close it.
 */
package com.ralrarix.android.VientianeSpace.app.Task.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;

public class SocialTaskJoinPopwindow<T> extends PopupWindow {
    private View contentView;
    private Context context;
    private OnCallBack callBack;

    @SuppressLint("InflateParams")
    public SocialTaskJoinPopwindow(Context context,boolean showSingleButton,String headUrl,String nickname,
                                   String joinTip,String joinNextTip,OnCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popwindow_social_join, null, false);
        setContentView(contentView);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        update();

        ColorDrawable dw = new ColorDrawable(0x77000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);

        ImageView iv_head = contentView.findViewById(R.id.iv_head);
        TextView tv_nickname = contentView.findViewById(R.id.tv_nickname);
        TextView tv_join_tip = contentView.findViewById(R.id.tv_join_tip);
        TextView tv_join_next_tip = contentView.findViewById(R.id.tv_join_next_tip);
        TextView tv_join_operate = contentView.findViewById(R.id.tv_join_operate);
        LinearLayout ll_join_operate = contentView.findViewById(R.id.ll_join_operate);
        TextView tv_join_cancle = contentView.findViewById(R.id.tv_join_cancle);
        TextView tv_join_sure = contentView.findViewById(R.id.tv_join_sure);
        // The two button layouts are mutually exclusive: true shows only tv_join_operate, and
        // false shows only the cancel/confirm row.
        tv_join_operate.setVisibility(showSingleButton ? View.VISIBLE :View.GONE);
        ll_join_operate.setVisibility(showSingleButton ? View.GONE :View.VISIBLE);
        ImageUtil.ShowHeader(iv_head,headUrl);
        tv_nickname.setText(nickname);
        tv_join_tip.setText(joinTip);
        tv_join_next_tip.setText(joinNextTip);
        tv_join_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_join_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Confirm does not dismiss, so whoever handles the callback decides whether to close the
        // popup. A null callback makes the tap do nothing.
        tv_join_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBack != null){
                    callBack.callBack();
                }
            }
        });
        // Any tap that no clickable child takes reaches contentView and dismisses the popup,
        // including taps on the plain text views.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * dismiss() first lets repeated calls re-open the popup centered over view's window.
     */
    public void show(View view) {
        dismiss();
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

}

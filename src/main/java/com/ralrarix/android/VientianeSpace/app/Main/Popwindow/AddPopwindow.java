/*
 * Presents a full-screen add menu whose entries report a numeric type to the caller through
 * CallBack and then close the sheet. The tucao, maimai, chuxing and social entries send 1, 2, 3
 * and 4 immediately. The task entry first runs isAuth: the user must be logged in and have a
 * username, and only then is the task panel swapped for the task-type panel. show toggles the
 * window, so the same anchor tap both opens and closes it.
 */
package com.ralrarix.android.VientianeSpace.app.Main.Popwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.IdBindingActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

public class AddPopwindow extends PopupWindow {
    private Context mContext;

    /**
     * Receives the chosen entry type, a number from 1 to 4.
     */
    public interface CallBack {
        void onBack(int type);
    }

    /**
     * @param context  上下文
     * @param callBack 回调，参数为所选条目类型
     */
    public AddPopwindow(final Context context, final CallBack callBack) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_add, null, false);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable and not outside-touchable, so taps beyond the sheet neither close it nor
        // get blocked; it only closes via close, an entry, or show.
        setFocusable(false);
        setOutsideTouchable(false);
        update();
        setAnimationStyle(R.style.ActionSheetDialogAnimation); //设置加载动画

        ImageView close = view.findViewById(R.id.close);
        final LinearLayout task = view.findViewById(R.id.task);
        final LinearLayout taskType = view.findViewById(R.id.task_type);
        ImageView item_tucao = view.findViewById(R.id.item_tucao);
        ImageView item_task = view.findViewById(R.id.item_task);
        TextView item_maimai = view.findViewById(R.id.item_maimai);
        TextView item_chuxing = view.findViewById(R.id.item_chuxing);
        TextView item_social = view.findViewById(R.id.iten_social);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        item_tucao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onBack(1);
                dismiss();
            }
        });
        // Stays open on success and replaces the task panel with the task-type panel in place; on
        // failure isAuth has already started a login screen or shown a dialog.
        item_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAuth()) {
                    task.setVisibility(View.GONE);
                    taskType.setVisibility(View.VISIBLE);
                }
            }
        });
        item_maimai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onBack(2);
                dismiss();
            }
        });
        item_chuxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onBack(3);
                dismiss();
            }
        });
        item_social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onBack(4);
                dismiss();
            }
        });
    }

    /**
     * Returns true only for a stored user with a non-empty username. With no user it opens
     * LoginActivity and returns false.
     */
    private boolean isAuth() {
        JSONObject user = PreferencesUtil.getInstatnce(mContext).getUser();
        String username = null;
        if (user == null) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return false;
        } else {
            username = user.getString("username");
        }
        // A null or empty username in the user object falls back to the separately stored user
        // name.
        username = username == null || username.isEmpty() ? PreferencesUtil.getInstatnce(mContext).getUserName() : username;
        // With no username from either source, a non-cancelable dialog offers to open
        // IdBindingActivity; either button closes it, and the method returns false at once without
        // waiting for the choice.
        if (TextUtils.isEmpty(username)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setTitle(R.string.tip).setMessage("请先进行实名认证后再进行此操作").setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(mContext, IdBindingActivity.class);
                    mContext.startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            return false;
        }
        return true;
    }

    /**
     * Toggles: a visible window is dismissed, a hidden one is anchored to the bottom centre of the
     * anchor's window.
     */
    public void show(View view) {
        if (this.isShowing()) {
            this.dismiss();
        } else {
            showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}

/*
 * Turns a failed server response into feedback on an Activity. Codes 0401 and 0402 clear the saved
 * login and open a modal dialog whose buttons lead to the main screen's first tab or to
 * LoginActivity. Any other code shows a centered toast with a warning icon. Only the toast path
 * switches to the UI thread, through runOnUiThread; the dialog path runs on whichever thread calls
 * error.
 */
package com.ralrarix.android.VientianeSpace.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.VientianeSpace.Entity.RxMainTabBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.UI.MainActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

public class RequestResult {
    /**
     * Codes are matched as exact strings, so "401" without the leading zero, or a null code, falls
     * through to the toast branch.
     */
    private final static String RESULT_ERROR_CODE_RELOGIN = "0401";
    private final static String RESULT_UNLOGIN_CODE_LOGIN = "0402";

    public static void error(Activity context,String code, String message){



                    // Any exception inside either branch is caught and only prints a separator
                    // line to standard output, so the user then sees nothing.
                    try {
                        if (TextUtils.equals(code, RESULT_ERROR_CODE_RELOGIN) ||TextUtils.equals(code, RESULT_UNLOGIN_CODE_LOGIN)) {
                            PreferencesUtil mPre = PreferencesUtil.getInstatnce(context);
                            JSONObject user =  mPre.getUser();
                            if (null != user)
                                mPre.clearLoginUser();

                            final Dialog dialog = new Dialog(context, R.style.MyDialog);
                            dialog.setContentView(R.layout.dialog_two_title);
                            Window dialogWindow = dialog.getWindow();
                            dialogWindow.setGravity(Gravity.CENTER);

                            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                            // Spans the full screen width, with height fitting the two-title
                            // layout.
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
                            dialogWindow.setAttributes(lp);
                            dialog.show();
                            // Touches outside no longer dismiss the dialog; the back key is not
                            // blocked, because setCancelable is left untouched.
                            dialog.setCanceledOnTouchOutside(false);
                            final TextView cancel = dialog.findViewById(R.id.cancel);
                            final TextView sure = dialog.findViewById(R.id.sure);
                            final TextView titleView = dialog.findViewById(R.id.title);
                            final TextView contentView = dialog.findViewById(R.id.content);
                            // The server's message becomes the dialog title, while the body text
                            // and both button labels are fixed.
                            titleView.setText(message);
                            contentView.setText("请您前去登录");
                            cancel.setText("去首页");
                            sure.setText("登录");
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    RxMainTabBean rxMainTabBean = RxMainTabBean.instance();
                                    // Tab index 0 is stored in the shared RxMainTabBean singleton
                                    // and also sent as the fragmentTabHost4Main extra.
                                    rxMainTabBean.fragmentTabHost4Main = 0;
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("fragmentTabHost4Main", rxMainTabBean.fragmentTabHost4Main);
                                    context.startActivity(intent);
                                    // Any caller other than MainActivity is finished, so back does
                                    // not return to the failing screen; a MainActivity caller is
                                    // left open.
                                    if (!(context instanceof MainActivity)) {
                                        context.finish();
                                    }
                                }
                            });

                            sure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The current Activity is not finished, so leaving the login
                                    // screen returns to it.
                                    context.startActivity(new Intent(context, LoginActivity.class));

                                }
                            });
                        } else {
                            showToastOnMainThread(context, message);
                        }
                    }catch (Exception e){
                        System.out.println("=============");
                    }



    }

    /**
     * Wraps showWarning in runOnUiThread so it can be called from any thread; on the UI thread it
     * runs at once.
     */
    public static void showToastOnMainThread(final Activity mContext, final String content){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWarning(mContext, content);
            }
        });
    }

    public static void showWarning(final Activity activity, final String content){
        Toast toast = Toast.makeText(activity.getApplicationContext(), content, Toast.LENGTH_SHORT);
        // Centered, then shifted 20 px right and 20 px down by the offsets.
        toast.setGravity(Gravity.CENTER, 20, 20);
        // Casts the toast's own view to LinearLayout and inserts the icon at index 0, so it sits
        // before the message text. Padding is 100 px left and right and 85 px top and bottom.
        LinearLayout layout = (LinearLayout) toast.getView();
        ImageView imageView = new ImageView(activity.getApplicationContext());
        imageView.setImageResource(R.drawable.ico_warning);
        layout.addView(imageView,0);
        layout.setPadding(100,85,100,85);
        toast.show();
    }

}

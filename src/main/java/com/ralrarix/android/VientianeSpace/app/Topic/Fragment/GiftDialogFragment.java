/*
 * Shows a full-width dialog pinned to the bottom of the screen, holding a gift-picker page and a
 * payment page in a pager that only code can turn. The caller's arguments are read in onCreateView
 * and copied by the adapter into each page's bundle. The pages answer through the shared
 * RefreshSender channel, which this dialog observes from onCreateView until onDestroyView. A
 * "close" message dismisses the dialog and "pay_order_success" shows the payment page.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.Fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.widget.Views.NoScrollViewPager;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;

import java.util.Observable;
import java.util.Observer;

public class GiftDialogFragment extends DialogFragment implements Observer {

    private String toWho;
    private String tease_id;
    private String has_select;
    private String has_select_pay_way;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Registered with each view and removed in onDestroyView, so a dismissed dialog hears no
        // more messages.
        RefreshSender.getInstances().addObserver(this);
        // Arguments are required: without a bundle, the first getString call throws a
        // NullPointerException.
        Bundle bundle = getArguments();
        toWho = bundle.getString("toWho");
        tease_id = bundle.getString("id");
        has_select = bundle.getString("has_select");
        has_select_pay_way = bundle.getString("has_select_pay_way");
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.popwindow_gift, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, once the dialog window exists. Bottom gravity, full width and
        // content height pin the panel to the lower edge of the screen, and the transparent
        // background leaves only the layout's own shapes visible.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RefreshSender.getInstances().deleteObserver(this);
    }

    /**
     * One instance per page, created with the dialog and handed out again by getItem; index 1, the
     * payment page, is the index that setCurrentItem targets.
     */
    private Fragment[] mFragments = {
            new GiftFragment(),
            new PayFragment(),

    };

    private NoScrollViewPager pager;

    private void initView(View view) {

        // Swiping is off, so the page changes only through setCurrentItem.
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        pager.setNoScroll(true);//禁止滑动

    }

    @Override
    public void update(Observable observable, Object data) {
        // Each message is converted to text and parsed as a JSON object; only its "type" field is
        // read, and any other type is ignored.
        JSONObject dataJson = JSON.parseObject(data.toString());

        if ("close".equals(dataJson.getString("type"))) {
            dismiss();

        } else if ("pay_order_success".equals(dataJson.getString("type"))) {

            pager.setCurrentItem(1, true);
        }
    }

    private int payWay;

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets a new bundle with the same three values. has_select and
            // has_select_pay_way become the message types the pages send on confirm, while
            // tease_id stays in this dialog.
            Bundle bundle = new Bundle();
            bundle.putString("toWho", toWho);
            bundle.putString("has_select", has_select);
            bundle.putString("has_select_pay_way", has_select_pay_way);
            Fragment fragment = mFragments[position];
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    private String data;
    private JSONArray array;
    private int type;
    private int position;

    /**
     * 得到订单
     */
    private String strOrder;

    /**
     * Posts tease_id, together with the id of the gift at index position in array, to the
     * gift-order URL; the complete callback does nothing.
     */
    private void getOrder() {
        JSONObject item = (JSONObject) array.get(position);
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("tease_id", tease_id);
        params.addBodyParameter("gift_id", item.getString("id"));
        HttpHelper.postNoProcess((MilanixActivity) getActivity(), HttpUrls.GET_GIFT_ORDER, params, new HttpHelper.Ok() {

            @Override
            public void success(String result) {
                LogUtil.e("成功获取订单");
                JSONObject object = JSON.parseObject(result);
                // Keeps the order id, re-sends the amount and gift name to observers as a
                // "pay_amount" message, then moves to the payment page.
                strOrder = object.getString("order_id");
                String pay_amount = object.getString("pay_amount");
                JSONObject sendJson = new JSONObject();
                sendJson.put("pay_amount", pay_amount);
                sendJson.put("gift_name", object.getString("gift_name"));
                sendJson.put("type", "pay_amount");
                RefreshSender.getInstances().sendMessage(sendJson.toJSONString());

                pager.setCurrentItem(1, true);

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * 立即支付
     */

    private void PayFor() {
        ((MilanixActivity) getActivity()).showSuccess("要去付钱咯");
    }

}

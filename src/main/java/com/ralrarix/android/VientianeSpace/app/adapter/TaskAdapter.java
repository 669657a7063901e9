/*
 * Binds home-page task entries to item_task_list rows. The task type code picks the label text,
 * label background, action button text and address icon. Other fields fill in the address, bounty,
 * remaining time, nickname, optional picture and avatar. Each bind sets visibility both ways,
 * because rows are recycled and can still hold the previous task's state. The action button is
 * registered as a child click, so its handling lives in the adapter's child click listener.
 */
package com.ralrarix.android.VientianeSpace.app.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrarix.android.VientianeSpace.Entity.HomeTaskBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.component.ninegrid.GlideUtils;
import com.ralrarix.android.VientianeSpace.utils.RiceTextUtil;

import java.util.List;

/**
 * 首页任务列表Adapter
 */
public class TaskAdapter extends BaseQuickAdapter<HomeTaskBean.ResponseParamBean.MissionListBean.DataBean, BaseViewHolder> {

    public TaskAdapter(@Nullable List<HomeTaskBean.ResponseParamBean.MissionListBean.DataBean> data) {
        super(R.layout.item_task_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeTaskBean.ResponseParamBean.MissionListBean.DataBean item) {
        TextView tv_address = helper.getView(R.id.tv_address);
        TextView tv_operate = helper.getView(R.id.tv_operate);
        // Registered on every bind, even when the button is hidden below for the user's own task.
        helper.addOnClickListener(R.id.tv_operate);
        TextView tv_label = helper.getView(R.id.tv_label);
        String label = "";
        String operate = "";
        // For a code not listed, label and operate stay empty, and the label background and
        // address icon are left as they were on the view.
        switch (item.task_type_code) {
            case 10:
                //购物
                label = "买类";
                tv_label.setBackgroundResource(R.drawable.shape_frame_solid_orange);
                operate = "抢任务";
                tv_address.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_task_buy_loc, 0, 0, 0);
                break;
            // The sell case shows no address icon, also on a recycled view.
            case 11:
                //销售
                label = "卖类";
                tv_label.setBackgroundResource(R.drawable.shape_frame_solid_pink);
                operate = "购买";
                tv_address.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 20:
                //出行
                label = "出行";
                tv_label.setBackgroundResource(R.drawable.shape_frame_solid_green);
                operate = "抢任务";
                tv_address.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_task_goout_loc, 0, 0, 0);
                break;
            case 30:
                //社交
                label = "社交";
                tv_label.setBackgroundResource(R.drawable.shape_frame_solid_blue);
                operate = "去竞标";
                tv_address.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_task_buy_loc, 0, 0, 0);
                break;
            default:
                break;
        }
        tv_label.setText(label);

        // A null or empty address hides the row's address view. Otherwise the view is shown again,
        // because a recycled row may have hidden it.
        if(TextUtils.isEmpty(item.address)){
            tv_address.setVisibility(View.GONE);
        } else {
            // "***" is appended to the stored address, so "Main St" shows as "Main St***".
            String address = item.address + "***";
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(address);
        }

        String money = item.task_bounty;
        TextView tv_money = helper.getView(R.id.tv_money);
        // A null or empty bounty shows 免费. A value of "25" shows as "¥25".
        tv_money.setText(TextUtils.isEmpty(money) ? "免费" : "¥" + money);
        helper.setText(R.id.tv_time, item.surplus_time);
        helper.setText(R.id.tv_nickname, item.nickname);

        // is_my equal to 1 hides the action button, and any other value shows it.
        tv_operate.setVisibility(item.is_my == 1 ? View.GONE : View.VISIBLE);
        tv_operate.setText(operate);

        ImageView iv_image = helper.getView(R.id.iv_image);
        // Without a picture, the content text is built by RiceTextUtil.getSpannableString from the
        // label and task text. With a picture, only the plain task text is set.
        if(TextUtils.isEmpty(item.task_images)){
            iv_image.setVisibility(View.GONE);
            helper.setText(R.id.tv_content, RiceTextUtil.getSpannableString(mContext, label, item.task_content));
        } else {
            iv_image.setVisibility(View.VISIBLE);
            // task_images is loaded as one URL string into the single image view, using the option
            // GlideUtils builds from default_user_bg.
            Glide.with(mContext)
                    .load(item.task_images)
                    .apply(GlideUtils.defaultCenterOption(R.drawable.default_user_bg))
                    .into(iv_image);
            helper.setText(R.id.tv_content, item.task_content);
        }

        ImageView headImg = helper.getView(R.id.iv_head);
        // The avatar crossfades in with the circle option built from default_head.
        Glide.with(mContext)
                .load(item.avatar)
                .transition(new DrawableTransitionOptions().crossFade())
                .apply(GlideUtils.defaultCircleCenterOption(
                        R.drawable.default_head,
                        R.drawable.default_head))
                .into(headImg);
    }
}

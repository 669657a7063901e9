/*
 * Binds published topic posts to the same item_topic layout. Rows are filled like a topic list,
 * with an image grid, up to two comments and like and dislike state. Apart from reply, which is a
 * child click, taps are handled by listeners attached directly on each bind. These forward the
 * item or its position to the OnTopicListener passed to the constructor. Like and dislike taps
 * first play a frame animation in iv_gif if the item is not already liked or disliked. The public
 * isRefresh flag skips rebuilding the image grid for the next bind only, because convert clears it
 * at its end.
 */
package com.ralrarix.android.VientianeSpace.app.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milanix.android.asukaandroid.MilanixActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrarix.android.VientianeSpace.Entity.TopicItemBean;
import com.ralrarix.android.VientianeSpace.Entity.TopicListItemBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseQuickAdapter<TopicListItemBean.PublishTeaseListBean.DataBean, BaseViewHolder> {

    /**
     * May be null. Every click handler checks it before calling, so taps then do nothing beyond
     * the animation.
     */
    private OnTopicListener onTopicListener;
    public boolean isRefresh = false;
    /**
     * Both icon fields are overwritten on every bind, so they hold the views of the row bound
     * last, not of any particular row.
     */
    private ImageView icon_zan;
    private ImageView icon_cai;

    public TopicListAdapter(@Nullable List<TopicListItemBean.PublishTeaseListBean.DataBean> data, OnTopicListener onTopicListener) {
        super(R.layout.item_topic, data);
        this.onTopicListener = onTopicListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicListItemBean.PublishTeaseListBean.DataBean item) {
        String teaseId = item.id;
        String nickName = item.nickname;
        ImageView imgHead = helper.getView(R.id.head);
        ImageView icon_reply = helper.getView(R.id.icon_reply);

        ImageUtil.ShowHeader(imgHead, item.avatar);
        helper.setText(R.id.nickname, item.nickname);
        // Reply is the only view routed through the adapter's child click listener. The others get
        // direct listeners below.
        helper.addOnClickListener(R.id.icon_reply);

        String address = item.position;
        String city_position = item.city_position;
        TextView tv_location = helper.getView(R.id.tv_location);
        // A null or empty position hides the location. A non-empty city is put in front with a
        // bullet, so "A" and "B" give "A•B".
        if (TextUtils.isEmpty(address)) {
            tv_location.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(city_position)) {
                address = city_position + "\u2022" + address;
            }
            tv_location.setVisibility(View.VISIBLE);
            tv_location.setText(address);
        }

        int stool_num = item.stool_num;
        int flower_num = item.flower_num;
        int gift_num = item.gift_num;
        // For example, 1 stool, 0 flowers and 4 gifts show "5".
        String tv_num = String.valueOf(stool_num + flower_num + gift_num);
        helper.setText(R.id.tv_gift_num, tv_num);
        helper.setText(R.id.zan_num, String.valueOf(item.like_num));
        helper.setText(R.id.cai_num, String.valueOf(item.diss_num));
        helper.setText(R.id.content, item.tease_text);
        helper.setText(R.id.reply_num, String.valueOf(item.comment_num));

        // Skipped when isRefresh is true, so the row keeps the grid adapter it already had.
        if (!isRefresh) {
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            ArrayList<String> ninePhotos = item.tease_image;
            List<TopicListItemBean.PublishTeaseListBean.DataBean.TeaseImageThumbBean> teaseThumbs = item.tease_image_thumb;
            if (teaseThumbs != null) {
                for (TopicListItemBean.PublishTeaseListBean.DataBean.TeaseImageThumbBean bean : teaseThumbs) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(bean.image);
                    info.setBigImageUrl(bean.image);
                    imageInfo.add(info);
                }
            }
            NineGridView nineGridView = helper.getView(R.id.nineGrid);
            nineGridView.setAdapter(new NineGridViewClickAdapter((MilanixActivity) mContext, imageInfo, ninePhotos));
            // A single image's ratio is clamped to between 0.4 and about 1.667. For example,
            // 600x200 gives 3.0, which becomes 1.667; 200x800 gives 0.25, which becomes 0.4.
            if (teaseThumbs != null && teaseThumbs.size() == 1) {
                float ratio = 1f * teaseThumbs.get(0).width / teaseThumbs.get(0).height;
                float singleImageRatio;
                if (ratio > 5f / 3) {
                    singleImageRatio = 5f / 3;
                } else if (ratio < 2f / 5) {
                    singleImageRatio = 2f / 5;
                } else {
                    singleImageRatio = ratio;
                }
                nineGridView.setSingleImageRatio(singleImageRatio);
            }
        }

        inflateComments(helper, item.comment);
        helper.setImageResource(R.id.icon_zan, item.is_like ? R.mipmap.ic_good : R.mipmap.ic_good_unchecked);
        helper.setImageResource(R.id.icon_cai, item.is_diss ? R.mipmap.ic_bad : R.mipmap.ic_bad_unchecked);

        // iv_gif, item and helper are captured by the listeners below. Each bind replaces the
        // listeners, so a recycled row acts on its current item.
        ImageView iv_gif = helper.getView(R.id.iv_gif);
        icon_zan = helper.getView(R.id.icon_zan);
        icon_cai = helper.getView(R.id.icon_cai);
        icon_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_like is only read here, not changed. The animation plays only when the item
                // is not yet liked, and the callback runs either way.
                if (!item.is_like) {
                    iv_gif.setImageResource(R.drawable.anim_zan);
                    // The cast requires anim_zan to be an animation-list drawable. Otherwise it
                    // throws ClassCastException.
                    AnimationDrawable d = (AnimationDrawable) iv_gif.getDrawable();
                    d.start();
                }
                if (onTopicListener != null) {
                    // Position is read at click time. It can be RecyclerView.NO_POSITION (-1) if
                    // the row was removed and not yet rebound.
                    onTopicListener.zan(item, helper.getAdapterPosition());
                }
            }
        });
        icon_cai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!item.is_diss) {
                    iv_gif.setImageResource(R.drawable.anim_cai);
                    AnimationDrawable d = (AnimationDrawable) iv_gif.getDrawable();
                    d.start();
                }
                if (onTopicListener != null) {
                    // Uses the layout position, while zan uses the adapter position. The two can
                    // differ while adapter changes are still pending layout.
                    onTopicListener.diss(item, helper.getLayoutPosition());
                }
            }
        });

        ImageView tv_gift_send = helper.getView(R.id.tv_gift_send);
        tv_gift_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTopicListener != null) {
                    // teaseId and nickName are values captured when the row was bound, while the
                    // position is read at click time.
                    onTopicListener.showPopwindow(teaseId, nickName, helper.getAdapterPosition());
                }
            }
        });

        imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTopicListener != null) {
                    onTopicListener.jumpPersonInfo(helper.getAdapterPosition());
                }
            }
        });

        // A tap anywhere on the row, outside views with their own listeners, opens the detail
        // page.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTopicListener != null){
                    // teaseId holds item.id, which is passed here as the tease ID.
                    onTopicListener.jumpTopicDetail(helper.getAdapterPosition(), teaseId);
                }
            }
        });
        // Cleared so the grid skip applies to this one bind only.
        isRefresh = false;
    }

    /**
     * 评论区域
     *
     * @param helper   item的holder
     * @param comments 评论数据
     */
    private void inflateComments(BaseViewHolder helper, List<TopicItemBean.TeaseListBean.DataBean.CommentBean> comments) {
        // Takes the TopicItemBean comment type, so item.comment of the published bean must be a
        // list of that type. Shows up to two comments, each formatted through R.string.comment and
        // parsed as HTML. A null or empty list hides both views, and a single comment hides the
        // second one.
        TextView tv_comment_first = helper.getView(R.id.tv_comment_first);
        TextView tv_comment_second = helper.getView(R.id.tv_comment_second);
        if (comments != null && comments.size() > 0) {
            TopicItemBean.TeaseListBean.DataBean.CommentBean comment = comments.get(0);
            String content = comment.content;
            String nickName = comment.nickname;
            tv_comment_first.setVisibility(View.VISIBLE);
            tv_comment_first.setText(Html.fromHtml(mContext.getString(R.string.comment, nickName, content)));
            //判断是否读取第二条评论
            if (comments.size() > 1) {
                TopicItemBean.TeaseListBean.DataBean.CommentBean comment1 = comments.get(1);
                String content1 = comment1.content;
                String nickName1 = comment1.nickname;
                tv_comment_second.setVisibility(View.VISIBLE);
                tv_comment_second.setText(content1);
                tv_comment_second.setText(Html.fromHtml(mContext.getString(R.string.comment, nickName1, content1)));
            } else {
                tv_comment_second.setVisibility(View.GONE);
            }
        } else {
            tv_comment_first.setVisibility(View.GONE);
            tv_comment_second.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host screen. Every position passed in is read at click time, not at bind
     * time.
     */
    public interface OnTopicListener {
        //点赞监听
        void zan(TopicListItemBean.PublishTeaseListBean.DataBean item, int position);

        //鄙视监听
        void diss(TopicListItemBean.PublishTeaseListBean.DataBean item, int position);

        //进入详情页
        void jumpTopicDetail(int position, String TeaseId);

        //进入个人页
        void jumpPersonInfo(int position);

        //展示送礼弹窗
        void showPopwindow(String teaseId, String nickName, int position);
    }
}

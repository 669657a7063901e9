/*
 * Binds each topic post to an item_topic row: avatar and nickname, location, gift total, like,
 * dislike and comment counts, text, an image grid and up to two comments. Reply, like, dislike,
 * gift and avatar views are registered as child clicks, so their handling lives in the adapter's
 * child click listener. The image grid is rebuilt on each bind unless the public isRefresh flag is
 * set.
 */
package com.ralrarix.android.VientianeSpace.app.adapter;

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
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseQuickAdapter<TopicItemBean.TeaseListBean.DataBean, BaseViewHolder> {

    /**
     * Read and then cleared by convert. When true, the next row bound keeps its current grid
     * adapter instead of getting a new one. Since convert resets the flag at its end, setting it
     * affects only one bind.
     */
    public boolean isRefresh = false;

    public TopicAdapter(@Nullable List<TopicItemBean.TeaseListBean.DataBean> items) {
        super(R.layout.item_topic, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicItemBean.TeaseListBean.DataBean item) {
        String teaseId = item.id;
        String nickName = item.nickname;
        ImageView imgHead = helper.getView(R.id.head);
        ImageView icon_reply = helper.getView(R.id.icon_reply);

        ImageUtil.ShowHeader(imgHead, item.avatar);
        helper.setText(R.id.nickname, item.nickname);
        helper.addOnClickListener(R.id.icon_reply);

        String address = item.position;
        String city_position = item.city_position;
        TextView tv_location = helper.getView(R.id.tv_location);
        // A null or empty position hides the location. Otherwise the city is put in front with a
        // bullet, so city "A" and position "B" show as "A•B". With no city, only "B" shows.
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
        // The gift badge shows the sum of three counts: 2 stools, 3 flowers and 1 gift show as
        // "6".
        String tv_num = String.valueOf(stool_num + flower_num + gift_num);
        helper.setText(R.id.tv_gift_num, tv_num);
        helper.setText(R.id.zan_num, String.valueOf(item.like_num));
        helper.setText(R.id.cai_num, String.valueOf(item.diss_num));
        helper.setText(R.id.content, item.tease_text);
        helper.setText(R.id.reply_num, String.valueOf(item.comment_num));

        if (!isRefresh) {
            ArrayList<ImageInfo> imageInfo = new ArrayList<>();
            ArrayList<String> ninePhotos = item.tease_image;
            List<TopicItemBean.TeaseListBean.DataBean.TeaseImageThumbBean> teaseThumbs = item.tease_image_thumb;
            // A null thumbnail list leaves the grid with an empty ImageInfo list. Each thumbnail's
            // image URL serves as both the small and the big URL.
            if (teaseThumbs != null) {
                for (TopicItemBean.TeaseListBean.DataBean.TeaseImageThumbBean bean : teaseThumbs) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(bean.image);
                    info.setBigImageUrl(bean.image);
                    imageInfo.add(info);
                }
            }
            NineGridView nineGridView = helper.getView(R.id.nineGrid);
            // A new click adapter is set on each bind. It gets the full tease_image list, which
            // the browser opens at the tapped index.
            nineGridView.setAdapter(new NineGridViewClickAdapter((MilanixActivity) mContext, imageInfo, ninePhotos));
            // Only a single image gets a custom ratio. Width over height is clamped to between 2/5
            // and 5/3. For example, 1000x300 gives 3.33, which becomes 1.667; 300x1000 gives 0.3,
            // which becomes 0.4; 800x600 keeps 1.333. A height of 0 with a positive width gives
            // float Infinity, which clamps to 5/3.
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
        // is_like and is_diss choose the filled or unfilled icons. This is set every bind, so
        // recycled rows show the current item's state.
        helper.setImageResource(R.id.icon_zan, item.is_like ? R.mipmap.ic_good : R.mipmap.ic_good_unchecked);
        helper.setImageResource(R.id.icon_cai, item.is_diss ? R.mipmap.ic_bad : R.mipmap.ic_bad_unchecked);

        helper.addOnClickListener(R.id.icon_zan);
        helper.addOnClickListener(R.id.icon_cai);
        helper.addOnClickListener(R.id.tv_gift_send);
        helper.addOnClickListener(R.id.head);
        // Cleared here so the skip applies to this one bind only.
        isRefresh = false;
    }

    /**
     * 评论区域
     *
     * @param helper   item的holder
     * @param comments 评论数据
     */
    private void inflateComments(BaseViewHolder helper, List<TopicItemBean.TeaseListBean.DataBean.CommentBean> comments) {
        // Shows at most the first two comments. Each one is formatted through the R.string.comment
        // template with nickname and content, then parsed as HTML, so markup in either value is
        // interpreted.
        TextView tv_comment_first = helper.getView(R.id.tv_comment_first);
        TextView tv_comment_second = helper.getView(R.id.tv_comment_second);
        // A null or empty list hides both comment views.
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
                // With exactly one comment, the second view is hidden, because a recycled row may
                // have shown one.
                tv_comment_second.setVisibility(View.GONE);
            }
        } else {
            tv_comment_first.setVisibility(View.GONE);
            tv_comment_second.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows one topic with the first page of its replies and lets the viewer vote on it, reply, like
 * or delete replies, and delete or report the topic. initView reads the extras and builds the
 * reply adapter; initEvent then starts two independent requests, one for the topic and one for the
 * replies, which may finish in either order. detail stays null until the topic response lands, and
 * vote and onSend return early while it is null. Voting, replying and deleting a reply update
 * detail, redraw through showCounts and call sendUpdate so the list row at position can mirror the
 * change.
 */
package com.ralrarix.android.VientianeSpace.app.Topic.UI;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.rxbus.RxBusBaseMessage;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.RequestTopicDetailUpdateBean;
import com.ralrarix.android.VientianeSpace.Entity.TopicDetailBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.ReportTopicActivity;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.app.adapter.NineGridViewClickAdapter;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 吐槽详情: the topic, its first page of replies and a reply box (extras position, id, isPopKeyboard).
 * Changes go back to the lists as RequestTopicDetailUpdateBean at that position.
 */
@ContentView(R.layout.activity_topic_detail)
public class TopicDetailActivity extends MilanixActivity {
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.nickname)
    private TextView nickname;
    @ViewInject(R.id.tv_location)
    private TextView tv_location;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.nineGrid)
    private NineGridView nineGrid;
    @ViewInject(R.id.icon_zan)
    private ImageView icon_zan;
    @ViewInject(R.id.zan_num)
    private TextView zan_num;
    @ViewInject(R.id.icon_cai)
    private ImageView icon_cai;
    @ViewInject(R.id.cai_num)
    private TextView cai_num;
    @ViewInject(R.id.tv_gift_num)
    private TextView tv_gift_num;
    @ViewInject(R.id.tv_all_reply)
    private TextView tv_all_reply;
    @ViewInject(R.id.tv_delete)
    private TextView tv_delete;
    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(R.id.et_reply)
    private EditText et_reply;

    /**
     * -1 when the extra is missing; sendUpdate sends it back unchanged.
     */
    private int position;
    /**
     * The topic id, sent as tease_id in every topic request and passed on to the report and
     * all-replies screens.
     */
    private String id;
    /**
     * Null until the TOPIC_DETAIL response arrives; holds the counters that the actions below
     * change and showCounts draws.
     */
    private TopicDetailBean.TeaseDetailBean detail;
    private BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;

    @Override
    protected void initView() {
        position = getIntent().getIntExtra("position", -1);
        id = getIntent().getStringExtra("id");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each reply row shows avatar, name, text, age and like state; its delete link is visible
        // when the reply's user_id equals myId().
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_topic_comment, new ArrayList<JSONObject>()) {
            @Override
            protected void convert(BaseViewHolder helper, JSONObject c) {
                ImageUtil.ShowHeader(helper.getView(R.id.head), c.getString("avatar"));
                helper.setText(R.id.name, c.getString("nickname"));
                helper.setText(R.id.content, c.getString("content"));
                helper.setText(R.id.tv_time, c.getString("before_time"));
                helper.setText(R.id.like_num, String.valueOf(c.getIntValue("like_num")));
                helper.setImageResource(R.id.icon_like, c.getBooleanValue("is_like") ? R.mipmap.ic_good : R.mipmap.ic_good_unchecked);
                helper.getView(R.id.tv_delete).setVisibility(TextUtils.equals(c.getString("user_id"), myId()) ? View.VISIBLE : View.GONE);
                // The like icon and the delete link report clicks to the child-click listener
                // below, which tells them apart by view id.
                helper.addOnClickListener(R.id.icon_like);
                helper.addOnClickListener(R.id.tv_delete);
            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int p) {
                // Only icon_like and tv_delete are registered as clickable children, so every
                // other id here is the delete link.
                if (view.getId() == R.id.icon_like) {
                    likeComment(p);
                } else {
                    delComment(p);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // When opened with isPopKeyboard, the reply box takes focus and the soft keyboard is shown
        // on arrival.
        if (getIntent().getBooleanExtra("isPopKeyboard", false)) {
            et_reply.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        HttpHelper.post(this, HttpUrls.TOPIC_DETAIL, teaseParams(), new Done() {
            @Override
            public void success(String response) {
                detail = JSON.parseObject(response, TopicDetailBean.class).tease_detail;
                showDetail();
            }
        });
        EGRequestParams params = teaseParams();
        params.addBodyParameter("page", "1");
        HttpHelper.post(this, HttpUrls.TOPIC_REPLY_LIST, params, new Done() {
            @Override
            public void success(String response) {
                // Only page 1 of the replies is loaded here; setNewData replaces whatever the
                // adapter held.
                JSONArray rows = JSON.parseObject(response).getJSONObject("comment_list").getJSONArray("data");
                adapter.setNewData(rows.toJavaList(JSONObject.class));
            }
        });
    }

    private void showDetail() {
        ImageUtil.ShowHeader(head, detail.avatar);
        nickname.setText(detail.nickname);
        // Shows "city•position" when both are present and position alone otherwise, e.g. an empty
        // city shows just the position.
        tv_location.setText(TextUtils.isEmpty(detail.position) || TextUtils.isEmpty(detail.city_position)
                ? detail.position : detail.city_position + "\u2022" + detail.position);
        tv_time.setText(detail.before_time);
        content.setText(detail.tease_text);
        // Each thumbnail URL serves as both the small and the large image; the full tease_image
        // list goes separately to the click adapter.
        ArrayList<ImageInfo> infos = new ArrayList<>();
        if (detail.tease_image_thumb != null) {
            for (TopicDetailBean.TeaseDetailBean.TeaseImageThumbBean thumb : detail.tease_image_thumb) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(thumb.image);
                info.setBigImageUrl(thumb.image);
                infos.add(info);
            }
        }
        nineGrid.setAdapter(new NineGridViewClickAdapter(this, infos,
                detail.tease_image == null ? new ArrayList<String>() : new ArrayList<>(detail.tease_image)));
        // The topic delete link appears when the topic's user_id equals myId().
        tv_delete.setVisibility(TextUtils.equals(detail.user_id, myId()) ? View.VISIBLE : View.GONE);
        showCounts();
    }

    private void showCounts() {
        zan_num.setText(String.valueOf(detail.like_num));
        cai_num.setText(String.valueOf(detail.diss_num));
        // One number for all gifts: the sum of the flower, gift and stool counts, e.g. 2, 1 and 0
        // show 3.
        tv_gift_num.setText(String.valueOf(detail.flower_num + detail.gift_num + detail.stool_num));
        tv_all_reply.setText("全部评论(" + detail.comment_num + ")");
        icon_zan.setImageResource(detail.is_like ? R.mipmap.ic_good : R.mipmap.ic_good_unchecked);
        icon_cai.setImageResource(detail.is_diss ? R.mipmap.ic_bad : R.mipmap.ic_bad_unchecked);
    }

    @Event(R.id.icon_zan)
    private void onZan(View v) {
        vote(HttpUrls.ZAN);
    }

    @Event(R.id.icon_cai)
    private void onCai(View v) {
        vote(HttpUrls.DISS);
    }

    /** The server answers the topic as the viewer now sees it (a like and a diss exclude each other). */
    private void vote(String url) {
        // Does nothing until the topic has loaded; a logged-out viewer is sent to login by
        // loggedIn().
        if (detail == null || !loggedIn()) {
            return;
        }
        HttpHelper.post(this, url, teaseParams(), new Done() {
            @Override
            public void success(String response) {
                // All four counters and flags are taken from the response rather than adjusted
                // locally.
                JSONObject row = JSON.parseObject(response);
                detail.like_num = row.getIntValue("like_num");
                detail.diss_num = row.getIntValue("diss_num");
                detail.is_like = row.getBooleanValue("is_like");
                detail.is_diss = row.getBooleanValue("is_diss");
                showCounts();
                sendUpdate();
            }
        });
    }

    @Event(R.id.btn_send)
    private void onSend(View v) {
        // Empty text is rejected before the login check, so no login screen opens for a blank
        // reply.
        String text = et_reply.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showWarning("请输入评论内容");
            return;
        }
        if (detail == null || !loggedIn()) {
            return;
        }
        EGRequestParams params = teaseParams();
        params.addBodyParameter("content", text);
        HttpHelper.post(this, HttpUrls.TOPIC_REPLY, params, new Done() {
            @Override
            public void success(String response) {
                JSONObject r = JSON.parseObject(response);
                et_reply.setText("");
                // The new reply goes to the top, so it becomes the first row that sendUpdate
                // reports; comment_num is taken from the server.
                adapter.getData().add(0, r.getJSONObject("comment"));
                adapter.notifyDataSetChanged();
                detail.comment_num = r.getIntValue("comment_num");
                showCounts();
                sendUpdate();
                showSuccess("评论成功");
            }
        });
    }

    private void likeComment(final int p) {
        if (!loggedIn()) {
            return;
        }
        // The row object is captured before the request, so the response merges into that same
        // object; position p is then redrawn.
        final JSONObject c = adapter.getData().get(p);
        HttpHelper.post(this, HttpUrls.LIKE_COMMENT, commentParams(c), new Done() {
            @Override
            public void success(String response) {
                // Keys in the response overwrite those of the row, e.g. its like_num and is_like.
                c.putAll(JSON.parseObject(response));
                adapter.notifyItemChanged(p);
            }
        });
    }

    private void delComment(int p) {
        // The row is removed by object rather than by index, and the count is lowered locally with
        // a floor of 0, e.g. 1 becomes 0 and 0 stays 0.
        final JSONObject c = adapter.getData().get(p);
        HttpHelper.post(this, HttpUrls.DEL_COMMENT, commentParams(c), new Done() {
            @Override
            public void success(String response) {
                adapter.getData().remove(c);
                adapter.notifyDataSetChanged();
                detail.comment_num = Math.max(0, detail.comment_num - 1);
                showCounts();
                sendUpdate();
            }
        });
    }

    @Event(R.id.tv_delete)
    private void onDelete(View v) {
        // After deleting the topic, RxBus message 1 is posted and the screen closes.
        HttpHelper.post(this, HttpUrls.DEL_TEASE, teaseParams(), new Done() {
            @Override
            public void success(String response) {
                showSuccess("删除成功");
                RxBus.getDefault().post(new RxBusBaseMessage(1, null));
                finish();
            }
        });
    }

    @Event(R.id.tv_report)
    private void onReport(View v) {
        Bundle bundle = new Bundle();
        // Reports are sent as type "10" with this topic's id as reported_id.
        bundle.putString("type", "10");
        bundle.putString("reported_id", id);
        startActivity(ReportTopicActivity.class, "举报", bundle);
    }

    @Event(R.id.tv_all_reply)
    private void onAllReply(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        startActivity(TopicReplyActivity.class, "全部评论", bundle);
    }

    /** The counters and the two newest replies, for the row at position in the list that opened this screen. */
    private void sendUpdate() {
        // Like and diss counts go as strings and the other counters as ints; nickname1/content1
        // and nickname2/content2 come from the first two reply rows and stay unset when there are
        // fewer rows.
        RequestTopicDetailUpdateBean bean = new RequestTopicDetailUpdateBean();
        bean.position = position;
        bean.is_like = detail.is_like;
        bean.is_diss = detail.is_diss;
        bean.like_num = String.valueOf(detail.like_num);
        bean.diss_num1 = String.valueOf(detail.diss_num);
        bean.flower_num1 = detail.flower_num;
        bean.gift_num1 = detail.gift_num;
        bean.stool_num = detail.stool_num;
        bean.comment_num = detail.comment_num;
        List<JSONObject> comments = adapter.getData();
        if (comments.size() > 0) {
            bean.nickname1 = comments.get(0).getString("nickname");
            bean.content1 = comments.get(0).getString("content");
        }
        if (comments.size() > 1) {
            bean.nickname2 = comments.get(1).getString("nickname");
            bean.content2 = comments.get(1).getString("content");
        }
        RxBus.getDefault().post(bean);
    }

    /**
     * Returns whether a user is stored, and opens the login screen when none is.
     */
    private boolean loggedIn() {
        if (PreferencesUtil.getInstatnce(this).getUser() != null) {
            return true;
        }
        startActivity(LoginActivity.class, "登录");
        return false;
    }

    /**
     * Null when logged out; compared against user_id to show delete links.
     */
    private String myId() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        return user == null ? null : user.getString("id");
    }

    private EGRequestParams teaseParams() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("tease_id", id);
        return params;
    }

    private EGRequestParams commentParams(JSONObject c) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("comment_id", c.getString("id"));
        return params;
    }

    /**
     * Base for the callbacks here: it ignores complete, so each request only supplies success.
     */
    private abstract static class Done implements HttpHelper.Ok {
        @Override
        public void complete(String error) {
        }
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }
}

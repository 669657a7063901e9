/*
 * Fills the message tab each time it resumes, but only while a user is saved. load starts two
 * independent HTTP posts, one for the unread and task counts and one for page 1 of friend
 * requests. It also rebuilds the chat list from the chat client's conversation cache. Each section
 * is cleared and refilled on its own, with no order between the two requests. Rows are inflated by
 * addRow; chat rows get their names later from an async lookup.
 */
package com.ralrarix.android.VientianeSpace.app.Message;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.Entity.UnreadMessageBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.AddFriendCheckActivity;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.ChatActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.utils.LCIMConstants;
import cn.leancloud.chatkit.utils.LCIMConversationUtils;

// 消息: unread counts, task notifications, friend requests and chats
@ContentView(R.layout.fragment_message)
public class MessageFragment extends MilanixFragment {
    @ViewInject(R.id.unread_count)
    private TextView unread_count;
    @ViewInject(R.id.task_message)
    private TextView task_message;
    @ViewInject(R.id.friend_requests)
    private LinearLayout friend_requests;
    @ViewInject(R.id.conversations)
    private LinearLayout conversations;

    @Override
    protected void initView(View root) {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a saved user nothing is requested, and the views keep whatever they last showed.
        if (PreferencesUtil.getInstatnce(getContext()).getUser() != null) {
            load();
        }
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }

    @Event(R.id.task_message)
    private void onTaskMessage(View v) {
        startActivity(TaskMessageActivity.class, "任务通知");
    }

    private void load() {
        MilanixActivity activity = (MilanixActivity) getActivity();
        // Only success updates the two counters; complete ignores the error, so a failed call
        // leaves the old text.
        HttpHelper.post(activity, HttpUrls.UNREAD_COUNT_NOTIFY, new EGRequestParams(), new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                UnreadMessageBean.ResponseParamBean count = JSON.parseObject(response, UnreadMessageBean.ResponseParamBean.class);
                unread_count.setText("未读消息 " + count.count_num);
                task_message.setText("任务通知 (" + count.task_num + ")");
            }

            @Override
            public void complete(String error) {
            }
        });
        // Only page 1 of friend requests is requested; there is no paging here.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("page", "1");
        HttpHelper.post(activity, HttpUrls.FRIEND_MSG_LIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // Clearing inside success means a failed request keeps the previous rows rather
                // than blanking them.
                friend_requests.removeAllViews();
                JSONArray rows = JSON.parseObject(response).getJSONObject("friend_notify_list").getJSONArray("data");
                for (int i = 0; i < rows.size(); i++) {
                    final JSONObject row = rows.getJSONObject(i);
                    // Only rows with status 0 get a row; every other status is skipped.
                    if (row.getIntValue("status") == 0) {
                        // Each listener captures its own row, so a click opens the check screen
                        // with that request's id, user_id and content.
                        addRow(friend_requests, row.getString("nickname") + "：" + row.getString("content"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", row.getString("id"));
                                bundle.putString("user_id", row.getString("user_id"));
                                bundle.putString("content", row.getString("content"));
                                startActivity(AddFriendCheckActivity.class, "好友申请", bundle);
                            }
                        });
                    }
                }
            }

            @Override
            public void complete(String error) {
            }
        });
        // The chat rows are cleared synchronously. With no chat client, the method returns and the
        // list stays empty.
        conversations.removeAllViews();
        if (LCChatKit.getInstance().getClient() == null) {
            return;
        }
        // Rows follow the cache's sorted conversation order, one row per conversation id.
        for (final String id : LCIMConversationItemCache.getInstance().getSortedConversationList()) {
            // Rows are added with blank text first, which keeps the list order fixed even if the
            // name lookups finish out of order.
            final TextView row = addRow(conversations, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(LCIMConstants.CONVERSATION_ID, id);
                    startActivity(ChatActivity.class, "聊天", bundle);
                }
            });
            // The name arrives asynchronously and is written into the row captured above. The
            // exception is not checked before the name is set.
            LCIMConversationUtils.getConversationName(LCChatKit.getInstance().getClient().getConversation(id), new AVCallback<String>() {
                @Override
                protected void internalDone0(String name, AVException e) {
                    row.setText(name);
                }
            });
        }
    }

    private TextView addRow(LinearLayout list, String text, View.OnClickListener listener) {
        // Inflated without attaching so the row takes the list's layout params; it is added
        // explicitly and returned so callers can set its text later.
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_message_row, list, false);
        row.setText(text);
        row.setOnClickListener(listener);
        list.addView(row);
        return row;
    }
}

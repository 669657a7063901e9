/*
 * Opens a chat screen on the LeanCloud ChatKit conversation fragment, starting from either a peer
 * id or an existing conversation id passed in the intent. initView finds the fragment and reads
 * the signed-in user's id first, because initByIntent needs both; it then asks for any camera or
 * microphone permission that is missing. Both start paths end in updateConversation, which gives
 * the conversation to the fragment, caches it and sets the action bar title once its name arrives.
 * At the same time the peer is checked against the blacklist and friend endpoints, and the answers
 * are saved through PreferencesUtil under the keys friend_is_black and is_friend.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.activity.LCIMConversationFragment;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.utils.LCIMConstants;
import cn.leancloud.chatkit.utils.LCIMConversationUtils;
import cn.leancloud.chatkit.utils.LCIMLogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.utils.PermissionTool;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTemporaryConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.SoundPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.lcim_conversation_activity)
public class ChatActivity extends MilanixActivity {

    /**
     * Chat fragment declared in the layout. It must be found before initByIntent runs, because
     * updateConversation writes the conversation into it.
     */
    protected LCIMConversationFragment conversationFragment;
    /**
     * Id of the signed-in user, read from the stored user object. It is used to pick the other
     * member out of an existing conversation.
     */
    private String id;

    @Override
    protected void initView() {
        conversationFragment = (LCIMConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        id = PreferencesUtil.getInstatnce(this).getUser().getString("id");
        initByIntent();

        // Collects only the permissions that are not already usable, so a user who has granted
        // both sees no dialog. 200 is the request code that comes back with the result.
        List<String> permission = new ArrayList<>();
        if (!PermissionTool.isCameraCanUse()) {
            permission.add(Manifest.permission.CAMERA);
        }
        if (!SoundPermission.hasRecordPermission()) {
            permission.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permission.size()>0) {
            // 权限没有开启，请求权限。
            ActivityCompat.requestPermissions(this, permission.toArray(new String[permission.size()]), 200);
        }
    }

    @Override
    protected void initEvent() {
    }

    private void initByIntent() {
        // Without a logged-in chat client neither conversation path can run, so the screen closes
        // with a message asking the user to log in again.
        if (LCChatKit.getInstance().getClient() == null) {
            showToast("请重新登录,谢谢");
            finish();
        } else {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // With no extras at all, neither branch runs: the screen stays open with no
            // conversation set and no checks made.
            if (null != bundle) {
                // A peer id wins over a conversation id when both are present. The conversation is
                // created asynchronously while both server checks are fired at once, so the
                // preference flags may be written before or after the conversation appears.
                if (bundle.containsKey(LCIMConstants.PEER_ID)) {
                    String memberId = intent.getStringExtra(LCIMConstants.PEER_ID);
                    getConversation(memberId);
                    checkBackFriend(memberId);
                    checkIsFriend(memberId);
                } else if (bundle.containsKey(LCIMConstants.CONVERSATION_ID)) {
                    String conversationId = intent.getStringExtra(LCIMConstants.CONVERSATION_ID);
                    AVIMConversation conversation = LCChatKit.getInstance().getClient().getConversation(conversationId);
                    List<String> members = conversation.getMembers();
                    // The checks run for the first member whose id differs from the signed-in
                    // user, and then the loop stops. For example, members [me, 42, 57] checks only
                    // 42, and a list holding only the user's own id triggers no check.
                    for (int i=0;i<members.size();i++){
                        if (!TextUtils.equals(id, members.get(i))){
                            checkBackFriend(members.get(i));
                            checkIsFriend(members.get(i));
                            break;
                        }
                    }
                    updateConversation(conversation);
                } else {
                    showToast("memberId or conversationId is needed");
                    finish();
                }
            }
        }
    }

    /**
     * Sets the title only when a name is given and keeps the current title for null. The home
     * button is shown as an up arrow.
     */
    protected void initActionBar(String conversationTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            if (null != conversationTitle) {
                actionBar.setTitle(conversationTitle);
            }
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            finishActivity(-1);
        }
    }

    /**
     * A null conversation is ignored. Otherwise the fragment gets the conversation, its id is
     * inserted into ChatKit's conversation item cache, and the title is filled in later by an
     * asynchronous name lookup. If that lookup fails, the error is only logged and the bar keeps
     * its current title.
     */
    protected void updateConversation(AVIMConversation conversation) {
        if (null != conversation) {
            // For temporary conversations the expired flag is only printed to standard output; the
            // conversation is still shown.
            if (conversation instanceof AVIMTemporaryConversation) {
                System.out.println(
                        "Conversation expired flag: " + ((AVIMTemporaryConversation) conversation).isExpired());
            }
            conversationFragment.setConversation(conversation);
            LCIMConversationItemCache.getInstance().insertConversation(conversation.getConversationId());
            LCIMConversationUtils.getConversationName(conversation, new AVCallback<String>() {
                @Override
                protected void internalDone0(String s, AVException e) {
                    if (null != e) {
                        LCIMLogUtils.logException(e);
                    } else {
                        initActionBar(s);
                    }
                }
            });
        }
    }

    protected void getConversation(String memberId) {
        // Creates a conversation whose member list holds just the peer, with an empty name and no
        // attributes. The two flags ask for a non-transient, unique conversation. On failure only
        // the error message is shown, and the screen stays open without a conversation.
        LCChatKit.getInstance().getClient().createConversation(Arrays.asList(memberId), "", null, false, true,
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation avimConversation, AVIMException e) {
                        if (null != e) {
                            showToast(e.getMessage());
                        } else {
                            updateConversation(avimConversation);
                        }
                    }
                });
    }

    /**
     * 检查是否是黑名单
     *
     * @param user_id
     */
    private void checkBackFriend(String user_id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", user_id);
        HttpHelper.post(this, HttpUrls.CHECK_CHAT_BLACKLIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // getIntValue yields 0 when the key is missing, so any reply where is_black is not
                // 1 stores false, overwriting the flag left by an earlier chat.
                JSONObject object = JSON.parseObject(response);
                int is_black = object.getIntValue("is_black");
                if (is_black == 1) {
                    PreferencesUtil.getInstatnce(ChatActivity.this).save("friend_is_black",true);
                }else {
                    PreferencesUtil.getInstatnce(ChatActivity.this).save("friend_is_black",false);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * 检查是否是好友
     *
     * @param user_id
     */
    private void checkIsFriend(String user_id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", user_id);
        HttpHelper.post(this, HttpUrls.CHECK_MUTUAL_FRIEND, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // Same rule as the blacklist check: only is_friend equal to 1 stores true. The key
                // is shared, so it holds the result of whichever check finished last.
                JSONObject object = JSON.parseObject(response);
                int is_friend = object.getIntValue("is_friend");
                if (is_friend == 1) {
                    PreferencesUtil.getInstatnce(ChatActivity.this).save("is_friend", true);
                } else {
                    PreferencesUtil.getInstatnce(ChatActivity.this).save("is_friend", false);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    private void showToast(String msg) {
        showWarning(msg);
    }

    @Override
    protected void oberserMsg(String msgName, JSONObject msg) {

    }
}

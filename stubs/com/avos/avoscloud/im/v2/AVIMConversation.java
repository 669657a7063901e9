// Stand-in for LeanCloud IM's AVIMConversation: members, name and messages held in the process-wide store.
package com.avos.avoscloud.im.v2;

import cn.leancloud.chatkit.cache.LCIMConversationItemCache;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversation {
    private final String conversationId;
    private final String name;
    final List<String> members;
    private final List<AVIMMessage> messages = new ArrayList<>();

    AVIMConversation(String conversationId, String name, List<String> members) {
        this.conversationId = conversationId;
        this.name = name;
        this.members = members;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getName() {
        return name;
    }

    public List<String> getMembers() {
        synchronized (AVIMClient.STORE) {
            return new ArrayList<>(members);
        }
    }

    /** Keeps the message; each member's client gets the conversation at the top of its list, as on receiving it. */
    public void sendMessage(AVIMMessage message) {
        for (String member : getMembers()) {
            LCIMConversationItemCache.getInstance().insertConversation(member, conversationId);
        }
        synchronized (AVIMClient.STORE) {
            messages.add(message);
        }
    }

    public List<AVIMMessage> getMessages() {
        synchronized (AVIMClient.STORE) {
            return new ArrayList<>(messages);
        }
    }
}

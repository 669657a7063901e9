// Stand-in for ChatKit's LCIMConversationItemCache: each client's conversation ids, the one updated last first.
package cn.leancloud.chatkit.cache;

import cn.leancloud.chatkit.LCChatKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Held in memory only, so lists end with the process; ChatKit keeps them in local storage.
 */
public class LCIMConversationItemCache {
    private static final LCIMConversationItemCache INSTANCE = new LCIMConversationItemCache();
    /** Client id to its conversation ids, the one updated last at the end. */
    private final Map<String, Set<String>> lists = new HashMap<>();

    public static LCIMConversationItemCache getInstance() {
        return INSTANCE;
    }

    /** Puts the conversation at the top of the signed-in client's list. */
    public synchronized void insertConversation(String conversationId) {
        insertConversation(LCChatKit.getInstance().getCurrentUserId(), conversationId);
    }

    /** Puts the conversation at the top of the client's list (AVIMConversation.sendMessage does so for each member). */
    public synchronized void insertConversation(String clientId, String conversationId) {
        if (clientId == null) {
            return;
        }
        Set<String> ids = lists.get(clientId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            lists.put(clientId, ids);
        }
        ids.remove(conversationId);
        ids.add(conversationId);
    }

    /** The signed-in client's conversation ids, the one updated last first. */
    public synchronized List<String> getSortedConversationList() {
        Set<String> ids = lists.get(LCChatKit.getInstance().getCurrentUserId());
        List<String> sorted = ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
        Collections.reverse(sorted);
        return sorted;
    }
}

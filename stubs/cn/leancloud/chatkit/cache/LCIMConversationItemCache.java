// Stand-in for ChatKit's LCIMConversationItemCache: the ids of conversations opened, with their last time.
package cn.leancloud.chatkit.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LCIMConversationItemCache {
    private static final LCIMConversationItemCache INSTANCE = new LCIMConversationItemCache();
    private final Map<String, Long> updateTimes = new LinkedHashMap<>();

    public static LCIMConversationItemCache getInstance() {
        return INSTANCE;
    }

    public synchronized void insertConversation(String conversationId) {
        updateTimes.remove(conversationId);
        updateTimes.put(conversationId, System.currentTimeMillis());
    }

    /** The conversation ids, the one updated last first. */
    public synchronized List<String> getSortedConversationList() {
        List<String> ids = new ArrayList<>(updateTimes.keySet());
        Collections.reverse(ids);
        return ids;
    }
}

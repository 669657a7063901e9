// Stand-in for LeanCloud IM's AVIMTemporaryConversation: a conversation that lapses after its time to live.
package com.avos.avoscloud.im.v2;

import java.util.List;

public class AVIMTemporaryConversation extends AVIMConversation {
    private final long expiredAt;

    AVIMTemporaryConversation(String conversationId, List<String> members, long ttlMillis) {
        super(conversationId, "", members);
        expiredAt = System.currentTimeMillis() + ttlMillis;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiredAt;
    }
}

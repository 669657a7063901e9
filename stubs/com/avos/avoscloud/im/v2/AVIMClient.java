// Stand-in for LeanCloud IM's AVIMClient: conversations live in a process-wide in-memory store.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {
    static final Map<String, AVIMConversation> STORE = new LinkedHashMap<>();
    private final String clientId;

    public AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    /** Members are the given ids plus this client; unique returns the existing conversation of the same members. */
    public void createConversation(List<String> conversationMembers, String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique, final AVIMConversationCreatedCallback callback) {
        // The isTransient flag and the attributes are ignored and the callback never gets an
        // error; with LeanCloud, isTransient makes a chat room.
        List<String> members = new ArrayList<>(conversationMembers);
        if (!members.contains(clientId)) {
            members.add(clientId);
        }
        AVIMConversation found = null;
        synchronized (STORE) {
            if (isUnique) {
                for (AVIMConversation c : STORE.values()) {
                    if (new HashSet<>(c.members).equals(new HashSet<>(members))) {
                        found = c;
                        break;
                    }
                }
            }
            if (found == null) {
                found = new AVIMConversation(UUID.randomUUID().toString().replace("-", "").substring(0, 24), name, members);
                STORE.put(found.getConversationId(), found);
            }
        }
        final AVIMConversation conversation = found;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, null);
            }
        });
    }

    /** An id not yet known gives an empty conversation under that id. */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (STORE) {
            AVIMConversation c = STORE.get(conversationId);
            if (c == null) {
                c = new AVIMConversation(conversationId, "", new ArrayList<String>());
                STORE.put(conversationId, c);
            }
            return c;
        }
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

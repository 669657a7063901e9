// Stand-in for ChatKit's LCChatKit (small in-memory IM replacement): one open client per process.
package cn.leancloud.chatkit;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

public class LCChatKit {
    private static final LCChatKit INSTANCE = new LCChatKit();
    private LCChatProfileProvider profileProvider;
    private volatile AVIMClient client;

    public static LCChatKit getInstance() {
        return INSTANCE;
    }

    public void setProfileProvider(LCChatProfileProvider profileProvider) {
        this.profileProvider = profileProvider;
    }

    public LCChatProfileProvider getProfileProvider() {
        return profileProvider;
    }

    /**
     * Opens with no server login and always reports success with a null error; ChatKit's open logs
     * the client in to LeanCloud and can fail.
     */
    public void open(String userId, AVIMClientCallback callback) {
        client = new AVIMClient(userId);
        answer(client, callback);
    }

    public void close(AVIMClientCallback callback) {
        AVIMClient c = client;
        client = null;
        answer(c, callback);
    }

    private static void answer(final AVIMClient c, final AVIMClientCallback callback) {
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(c, null);
            }
        });
    }

    public AVIMClient getClient() {
        return client;
    }

    public String getCurrentUserId() {
        AVIMClient c = client;
        return c == null ? null : c.getClientId();
    }
}

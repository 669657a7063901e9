// Stand-in for ChatKit's LCIMConversationUtils: a conversation's title.
package cn.leancloud.chatkit.utils;

import android.text.TextUtils;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.ArrayList;
import java.util.List;

public class LCIMConversationUtils {
    /** The conversation's own name, else the other members' profile names (their ids when no profile). */
    public static void getConversationName(AVIMConversation conversation, final AVCallback<String> callback) {
        if (!TextUtils.isEmpty(conversation.getName())) {
            callback.internalDone(conversation.getName(), null);
            return;
        }
        final List<String> others = new ArrayList<>(conversation.getMembers());
        others.remove(LCChatKit.getInstance().getCurrentUserId());
        LCChatProfileProvider provider = LCChatKit.getInstance().getProfileProvider();
        if (provider == null) {
            callback.internalDone(TextUtils.join(",", others), null);
            return;
        }
        provider.fetchProfiles(others, new LCChatProfilesCallBack() {
            @Override
            public void done(List<LCChatKitUser> userList, Exception exception) {
                if (exception != null) {
                    callback.internalDone(null, new AVException(exception.getMessage()));
                    return;
                }
                List<String> names = new ArrayList<>();
                for (String id : others) {
                    names.add(nameOf(id, userList));
                }
                callback.internalDone(TextUtils.join(",", names), null);
            }
        });
    }

    public static String nameOf(String id, List<LCChatKitUser> users) {
        for (LCChatKitUser u : users) {
            if (u.getUserId().equals(id) && !TextUtils.isEmpty(u.getName())) {
                return u.getName();
            }
        }
        return id;
    }
}

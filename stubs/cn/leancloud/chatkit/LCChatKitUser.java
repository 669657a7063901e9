// Stand-in for ChatKit's LCChatKitUser: a chat user's id, name and avatar.
package cn.leancloud.chatkit;

public class LCChatKitUser {
    private final String userId;
    private String name;
    private String avatarUrl;

    public LCChatKitUser(String userId, String name, String avatarUrl) {
        this.userId = userId;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}

// Stand-in for ChatKit's LCIMConstants: intent extra keys of the chat screen.
package cn.leancloud.chatkit.utils;

public class LCIMConstants {
    public static final String PEER_ID = "peer_id";
    public static final String CONVERSATION_ID = "conversation_id";
}

// Stand-in for LeanCloud IM's AVIMMessage: a text message kept in memory.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    private final String from;
    private final String content;

    public AVIMMessage(String from, String content) {
        this.from = from;
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public String getContent() {
        return content;
    }
}

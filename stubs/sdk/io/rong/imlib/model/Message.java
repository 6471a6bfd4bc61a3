// Stand-in for the RongCloud IMLib 2.x class Message: only the members this app calls (setContent lets a
// message be built, there being no RongCloud connection to bring one).
package io.rong.imlib.model;

public class Message {

    private MessageContent content;

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }
}

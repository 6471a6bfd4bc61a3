// Stand-in for the RongCloud IMLib 2.x class MessageContent: only the members this app calls (setUserInfo
// lets a content carry its sender's info).
package io.rong.imlib.model;

public abstract class MessageContent {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

// Stand-in for the RongCloud IMKit 2.x class RongIMClientWrapper: only the members this app calls.
// The listener is only kept: the stand-in has no RongCloud connection that could receive messages.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RongIMClientWrapper {

    private static RongIMClient.OnReceiveMessageListener onReceiveMessageListener;

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }
}

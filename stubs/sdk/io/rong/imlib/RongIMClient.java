// Stand-in for the RongCloud IMLib 2.x class RongIMClient: only the nested types this app uses.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    /** Connection errors. The stand-in's connect reports none (see RongIM.connect). */
    public enum ErrorCode {
    }

    public abstract static class ConnectCallback {

        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many received messages are still to come. */
        boolean onReceived(Message message, int left);
    }
}

// Stand-in for the Umeng feedback SDK class FeedbackAgent: only the members this app calls. There is no feedback
// service: the messages sent on the SDK's feedback screen (ConversationActivity) are kept in memory in the static
// list SENT, in the order sent, and there are no replies to sync.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackAgent {

    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}

// Stand-in for the Umeng feedback SDK class FeedbackAgent: only the members this app calls. Plain: there is
// no feedback service to sync with and no feedback screen to open.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}

// Stand-in for the Umeng analytics 5.x class MobclickAgent: only the members this app calls.
// Events are kept in memory in the static list EVENTS (event ids in call order), where a test can read them.
// There is no online configuration: getConfigParams answers "" for every key.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    /** Nothing to fetch: the online configuration stays empty. */
    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }
}

// Stand-in for the Weibo Android SDK 2.x class Utility: only the members this app calls.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new unique id, used by the app as a media object's identify. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}

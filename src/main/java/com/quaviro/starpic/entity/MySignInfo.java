/*
 * Holds a user's sign-in record and fills it from a JSON object, returning itself so the call can
 * be chained.
 */
package com.quaviro.starpic.entity;

import org.json.JSONObject;

/**
 * 我的签到信息
 */
public class MySignInfo {
    private long lastSignDate;
    private String continueDays;//连续签到
    private String allDays;//总签到天数

    /**
     * optLong gives 0 and optString gives an empty string for a missing key; a numeric value such
     * as 5 is stored as the text "5".
     */
    public MySignInfo getMySignInfoItem(JSONObject mJSONObject) {
        lastSignDate = mJSONObject.optLong("lastSignDate");
        continueDays = mJSONObject.optString("continueDays");
        allDays = mJSONObject.optString("allDays");
        return this;
    }

    public long getLastSignDate() {
        return lastSignDate;
    }

    public void setLastSignDate(long lastSignDate) {
        this.lastSignDate = lastSignDate;
    }

    public void setContinueDays(String continueDays) {
        this.continueDays = continueDays;
    }

    public void setAllDays(String allDays) {
        this.allDays = allDays;
    }

    public String getContinueDays() {
        if (continueDays == null) {
            continueDays = new String("");
        }
        return continueDays;
    }

    public String getAllDays() {
        if (allDays == null) {
            allDays = new String("");
        }
        return allDays;
    }
}

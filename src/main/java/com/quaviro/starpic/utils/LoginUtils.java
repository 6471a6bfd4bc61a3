/*
 * Keeps the signed-in user's session and profile in shared preferences. The login methods copy a
 * server JSON response into fixed keys, doUserInfo overlays profile details, and the getters read
 * those same keys back with empty or zero defaults. Every write path goes through
 * SharedPreferencesHelper's editor and ends in a single commit, so the puts are persisted only if
 * that commit applies to the editor they went into. The key strings are the contract between
 * writers and readers: renaming a key on one side only makes the reader fall back to its default.
 * isMobileNO is a separate phone-format check.
 */
package com.quaviro.starpic.utils;

import android.text.TextUtils;

import com.quaviro.starpic.entity.UserInfo;

import org.json.JSONObject;

public class LoginUtils {
    /**
     * Lazily created single instance; the class holds no user data itself, since all of it lives
     * in preferences.
     */
    private static LoginUtils mInstance;
    /**
     * These preference keys are written by doUserInfo and can be passed to
     * getSharedPreferenceStringUser or getSharedPreferenceIntUser. MSTARPICNICKNAME and
     * MSTARPICSMALLAVATAR are the same keys that doLogin writes and getUname and getUSpic read, so
     * a profile update overwrites the login values.
     */
    public static String MSTARPICLEVEL = "mStarpicLevel";
    public static String MSTARPICBGIMGURL = "mStarpicBgImgUrl";
    public static String MSTARPICSMALLAVATAR = "mStarpicSmallAvatar";
    public static String MSTARPICNICKNAME = "mStarpicNickName";
    public static String MSTARPICTITLE = "mStarpicTitle";
    public static String MSTARPICRENOWNCOUN = "mStarpicRenownCoun";
    public static String MSTARPICBRIEF = "mStarpicBrief";
    public static String MSTARPICFANSCOUNT = "mStarpicFansCount";
    public static String MSTARPICFRIENDSCOUNT = "mStarpicFriendsCount";
    public static String MSTARPICSUBARTISTCOUNT = "mStarpicSubArtistCount";
    public static String MSTARPICHIDEARTISTCOUNT = "mStarpicHideArtistCount";
    public static String MSTARPICCOMMENDCOUNT = "mStarpicCommendCount";
    public static String MSTARPICFAVORITECOUN = "mStarpicFavoriteCoun";
    public static String MSTARPICTYPE = "mStarpicType";
    public static String MSTARPICPERCENTAGE = "mStarpicPercentage";
    /**
     * getSSoTk returns this only when the token key is absent; a stored empty token comes back as
     * an empty string instead.
     */
    public final String DEFAULT_TOKEN = "-1";

    private LoginUtils() {
    }

    /**
     * Synchronized so that threads racing on the first call still create only one instance.
     */
    public static synchronized LoginUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LoginUtils();
        }
        return mInstance;
    }

    /**
     * String.matches anchors the pattern at both ends, so the whole string must be exactly 11
     * digits: a 1, then 3, 5 or 8, then nine more. For example, 18 followed by nine digits passes,
     * while a string starting with 12 or carrying a leading plus sign fails. Null or empty input
     * returns false before any matching.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][358]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * Stores the login response under the session keys and returns true. The response must hold a
     * user object, because optJSONObject yields null when it is absent and the user calls below
     * would then throw. Missing string fields are stored as empty strings and missing numbers as
     * 0, so a response without access_token leaves isLogined false.
     */
    public boolean doLogin(JSONObject jsonObject) {
        String access_token = jsonObject.optString("access_token");
        JSONObject user = jsonObject.optJSONObject("user");
        int auth = jsonObject.optInt("Auth");
        long uid = user.optLong("uid");
        String email = user.optString("email");
        String nickName = user.optString("nickName");
        String description = user.optString("description");
        String gender = user.optString("gender");
        String smallAvatar = user.optString("smallAvatar");
        String largeAvatar = user.optString("largeAvatar");
        String birthday = user.optString("birthday");
        String location = user.optString("location");
        String createdAt = user.optString("createdAt");
        int bindStatus = user.optInt("bindStatus");
        boolean signIn = user.optBoolean("signIn");
        String phone = user.optString("phone");
        long payPhone = user.optLong("payPhone");
        SharedPreferencesHelper.getEditor().putString("mStarpicAccess_token", access_token);
        SharedPreferencesHelper.getEditor().putLong("mStarpicUid", uid);
        SharedPreferencesHelper.getEditor().putString("mStarpicEmail", email);
        SharedPreferencesHelper.getEditor().putString("mStarpicNickName", nickName);
        SharedPreferencesHelper.getEditor().putString("mStarpicDescription", description);
        SharedPreferencesHelper.getEditor().putString("mStarpicGender", gender);
        SharedPreferencesHelper.getEditor().putString("mStarpicSmallAvatar", smallAvatar);
        SharedPreferencesHelper.getEditor().putString("mStarpicLargeAvatar", largeAvatar);
        SharedPreferencesHelper.getEditor().putString("mStarpicBirthday", birthday);
        SharedPreferencesHelper.getEditor().putString("mStarpicLocation", location);
        SharedPreferencesHelper.getEditor().putString("mStarpicCreatedAt", createdAt);
        SharedPreferencesHelper.getEditor().putString("mStarpicPhone", phone);
        SharedPreferencesHelper.getEditor().putInt("bindStatus", bindStatus);
        SharedPreferencesHelper.getEditor().putLong("mStarpicPayPhone", payPhone);
        SharedPreferencesHelper.getEditor().putBoolean("mSignIn", signIn);
        // Auth is read from the top-level object, not from user, and is stored under the lowercase
        // key auth.
        SharedPreferencesHelper.getEditor().putInt("auth", auth);
        // Persists every put above in one step, provided getEditor returns the same editor each
        // time; until then the getters still return the old values.
        SharedPreferencesHelper.getEditor().commit();

        return true;
    }

    /**
     * Uses the same mapping as doLogin for a registration response, except that the signed-in flag
     * is forced to false and auth to 1, whatever the response carries.
     */
    public boolean doLoginRegist(JSONObject jsonObject) {
        String access_token = jsonObject.optString("access_token");
        JSONObject user = jsonObject.optJSONObject("user");
        jsonObject.optInt("Auth");
        long uid = user.optLong("uid");
        String email = user.optString("email");
        String nickName = user.optString("nickName");
        String description = user.optString("description");
        String gender = user.optString("gender");
        String smallAvatar = user.optString("smallAvatar");
        String largeAvatar = user.optString("largeAvatar");
        String birthday = user.optString("birthday");
        String location = user.optString("location");
        String createdAt = user.optString("createdAt");
        int bindStatus = user.optInt("bindStatus");
        user.optBoolean("signIn");
        String phone = user.optString("phone");
        long payPhone = user.optLong("payPhone");
        SharedPreferencesHelper.getEditor().putString("mStarpicAccess_token", access_token);
        SharedPreferencesHelper.getEditor().putLong("mStarpicUid", uid);
        SharedPreferencesHelper.getEditor().putString("mStarpicEmail", email);
        SharedPreferencesHelper.getEditor().putString("mStarpicNickName", nickName);
        SharedPreferencesHelper.getEditor().putString("mStarpicDescription", description);
        SharedPreferencesHelper.getEditor().putString("mStarpicGender", gender);
        SharedPreferencesHelper.getEditor().putString("mStarpicSmallAvatar", smallAvatar);
        SharedPreferencesHelper.getEditor().putString("mStarpicLargeAvatar", largeAvatar);
        SharedPreferencesHelper.getEditor().putString("mStarpicBirthday", birthday);
        SharedPreferencesHelper.getEditor().putString("mStarpicLocation", location);
        SharedPreferencesHelper.getEditor().putString("mStarpicCreatedAt", createdAt);
        SharedPreferencesHelper.getEditor().putString("mStarpicPhone", phone);
        SharedPreferencesHelper.getEditor().putInt("bindStatus", bindStatus);
        SharedPreferencesHelper.getEditor().putLong("mStarpicPayPhone", payPhone);
        SharedPreferencesHelper.getEditor().putBoolean("mSignIn", false);
        SharedPreferencesHelper.getEditor().putInt("auth", 1);
        SharedPreferencesHelper.getEditor().commit();

        return true;
    }

    /**
     * Overlays the profile fields of userInfo on the stored session; userInfo must not be null.
     * Login fields that doUserInfo does not touch, such as the token and uid, keep their values.
     */
    public boolean doUserInfo(UserInfo userInfo) {
        SharedPreferencesHelper.getEditor().putInt(MSTARPICLEVEL, userInfo.getLevel());
        SharedPreferencesHelper.getEditor().putString(MSTARPICBGIMGURL, userInfo.getBgImgUrl());
        SharedPreferencesHelper.getEditor().putString(MSTARPICSMALLAVATAR, userInfo.getSmallAvatar());
        // The large avatar goes under a literal key that only getUSBigAvatar reads. doLogin stores
        // its large avatar under a different key, mStarpicLargeAvatar.
        SharedPreferencesHelper.getEditor().putString("mStarpicBigAvatar", userInfo.getBigAvatar());
        SharedPreferencesHelper.getEditor().putString(MSTARPICNICKNAME, userInfo.getNickName());
        SharedPreferencesHelper.getEditor().putString(MSTARPICTITLE, userInfo.getTitle());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICRENOWNCOUN, userInfo.getRenownCount());
        SharedPreferencesHelper.getEditor().putString(MSTARPICBRIEF, userInfo.getBrief());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICFANSCOUNT, userInfo.getFansCount());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICFRIENDSCOUNT, userInfo.getFriendsCount());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICSUBARTISTCOUNT, userInfo.getSubArtistCount());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICHIDEARTISTCOUNT, userInfo.getHideArtistCount());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICCOMMENDCOUNT, userInfo.getCommendCount());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICFAVORITECOUN, userInfo.getFavoriteCount());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICTYPE, userInfo.getType());
        SharedPreferencesHelper.getEditor().putInt(MSTARPICPERCENTAGE, userInfo.getPercentage());
        SharedPreferencesHelper.getEditor().commit();
        return true;
    }

    /**
     * Reads any stored string key and returns an empty string when the key is absent.
     */
    public String getSharedPreferenceStringUser(String key) {
        return SharedPreferencesHelper.getSharedPreferences().getString(key, "");
    }

    /**
     * Returns 0 for an absent key, which cannot be told apart from a stored 0.
     */
    public int getSharedPreferenceIntUser(String key) {
        return SharedPreferencesHelper.getSharedPreferences().getInt(key, 0);
    }

    /**
     * A session counts as logged in only when a non-empty token is stored. An absent key and the
     * empty string that doLogin stores for a missing access_token both read as logged out.
     */
    public boolean isLogined() {
        boolean flag = false;
        String ssoKey = SharedPreferencesHelper.getSharedPreferences().getString("mStarpicAccess_token", "");

        if (!TextUtils.isEmpty(ssoKey)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Compares with the stored uid, which defaults to 0. With no session, a call for uid 0 returns
     * true and any other uid returns false.
     */
    public boolean isMyFlag(long mUid) {
        boolean flag = false;
        long uid = SharedPreferencesHelper.getSharedPreferences().getLong("mStarpicUid", 0);
        if (uid == mUid) {
            flag = true;
        }
        return flag;
    }

    /**
     * Unlike isLogined, this falls back to DEFAULT_TOKEN, so callers see "-1" before any login but
     * an empty string after a login response that lacked a token.
     */
    public String getSSoTk() {
        return SharedPreferencesHelper.getSharedPreferences().getString("mStarpicAccess_token", DEFAULT_TOKEN);
    }

    /**
     * 0 means no uid has been stored.
     */
    public long getUID() {
        return SharedPreferencesHelper.getSharedPreferences().getLong("mStarpicUid", 0);
    }

    public String getUname() {
        return SharedPreferencesHelper.getSharedPreferences().getString("mStarpicNickName", "");
    }

    public String getUSpic() {
        return SharedPreferencesHelper.getSharedPreferences().getString("mStarpicSmallAvatar", "");
    }

    /**
     * Only doUserInfo writes this key, so after a plain login it stays empty until profile data is
     * saved.
     */
    public String getUSBigAvatar() {
        return SharedPreferencesHelper.getSharedPreferences().getString("mStarpicBigAvatar", "");
    }
}

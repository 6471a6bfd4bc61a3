/*
 * Holds app-wide constants and a checkUpdate call that posts the given app id through HttpClients.
 */
package com.quaviro.starpic.utils;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaviro.starpic.HttpClients;

public class YytStarpicConfigUtils {
	public static final String SECRETKEY = "YOUR_SECRET_KEY";
	public static final String OAUTHSECRET = "YOUR_OAUTH_SECRET";
	public static final String OATHKEY = "YOUR_OAUTH_KEY";
	public static final String APP_ID = "YOUR_APP_ID";

	public static final String LOG_PATH = "/YinyuetaiStarpic/log/";

	/**
	 * The response reaches the caller only through rh; the returned flag is true on every call,
	 * whatever the request does.
	 */
	public static boolean checkUpdate(Context context,JsonHttpResponseHandler rh,String appid) {
		boolean b = true;
		// TODO 应用检测更新
		String url = "";

		RequestParams params = new RequestParams();
		params.put("appid", appid);

		HttpClients.post(context, url, params, rh);

		return b;
	}

}

/*
 * Collects device, network and clock details and turns them into request identifiers and header
 * values. getDeviceInfo must run once to fill the static app id, device id and device-version
 * string. getSecurityTime fetches the server time and stores its offset from the local clock in
 * shared preferences; getTime applies that offset to produce a corrected, encoded timestamp. getPp
 * signs the timestamp that the latest getTime left in the time field, so getTime must run first.
 */
package com.quaviro.starpic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.StarpicApp;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeviceInfoUtils {
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;
	/**
	 * Updated as a side effect of every getNetWorkType call.
	 */
	public static int mNetWorkType = 0;
	public static String mNetWorkTypeString = "";
	private static DeviceInfoUtils mDeviceInfoUtils;
	private static String appId = "";
	private static String deviceId = "";
	private static String deviceV = "";
	/**
	 * Stays 0 until getTime runs.
	 */
	private static long time = 0; // 按服务器时间校正后的当前时间
	private static String pp = ""; // 请求校验串
	/**
	 * Private and reached only through getDeviceInfo, so the static fields are filled once and
	 * later arguments are ignored.
	 */
	private DeviceInfoUtils(String app_id, String cliend_id) {
		appId = app_id;
		deviceId = generateDevice_Id();
		deviceV = generateDevice_V(cliend_id);

	}

	public static String getAppId() {
		return appId;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getDeviceV() {
		return deviceV;
	}

	public static void getSecurityTime() {
		String url = "http://capi.example/common/time.json";

		HttpClients.post(StarpicApp.getContext(), url, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (null != response) {

							String result = response.optString("time");
							// A missing time field gives an empty string, which fails to parse and
							// leaves the stored offset unchanged.
							initTime(result);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	public static void initTime(String result) {
		SimpleDateFormat sdf = Utils.FORMAT_YEAR_M_D_TIME;
		Date d1 = null;
		try {
			// Parse failures are swallowed, so the previous offset stays in effect.
			d1 = sdf.parse(result);
			long serverTime = d1.getTime();
			long systemTime = System.currentTimeMillis();
			setTime(serverTime, systemTime);

		} catch (ParseException e) {

		}
	}

	public static String getTime() {
		long now = System.currentTimeMillis();

		// Corrected time is now minus the saved local time plus the saved server time. For
		// example, saved server 1,000,500, saved local 1,000,000 and now 1,002,000 give 1,002,500.
		// With nothing saved, both defaults are 0, so the raw local time is used.
		time = now
				- SharedPreferencesHelper.getSharedPreferences().getLong(
						"mTimeSystem", 0)
				+ SharedPreferencesHelper.getSharedPreferences().getLong(
						"mTimeServer", 0);
		if (0 == time) {
			return "";
		}
		return EncodeUtils.encoder("" + time);

	}

	public static void setTime(long mTimeServer, long mTimeSystem) {
		// Both readings are taken at the same moment, so their difference is the server's offset
		// from this device's clock.
		SharedPreferencesHelper.getEditor().putLong("mTimeServer", mTimeServer);
		SharedPreferencesHelper.getEditor().putLong("mTimeSystem", mTimeSystem);

		SharedPreferencesHelper.getEditor().commit();

	}

	public static String getPp() {
		// Uses the time field as left by the last getTime call, or 0 if getTime never ran.
		pp = Utils.getMD5(DeviceInfoUtils.getUid() + "<PP_SECRET>" + time);
		return pp;

	}

	public static String getUid() {

		// The cached identifier comes first. Otherwise it is derived from the IMEI, or from the
		// Wi-Fi MAC when there is no IMEI, hashed with MD5 and saved so later calls return the
		// same value.
		String uid = FileController.getInstance().getDeviceId();
		if (Utils.isEmpty(uid)) {
			TelephonyManager tm = ((TelephonyManager) StarpicApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE));
			String imei = tm.getDeviceId();
			if (Utils.isEmpty(imei)) {
				WifiManager wifi = (WifiManager) StarpicApp.getInstance().getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				uid = Utils.getMD5(info.getMacAddress());
			} else {
				// An all-zero IMEI is replaced with a fixed value before hashing.
				if (imei.equals("000000000000000")) {
					imei = "123456789123456";
				}
				uid = Utils.getMD5(imei);
			}
			FileController.getInstance().putDeviceId(uid);
		}
		return uid;
	}

	// 生成Authorization
	public static String generateAuthorization() {
		String tmp = "<APP_ID>:<CLIENT_SECRET>";
		// Builds an HTTP Basic header value. Flag 2 is Base64.NO_WRAP, so the encoded text has no
		// line breaks.
		return "Basic "
				+ Base64.encodeToString(Utils.getUTF8(tmp).getBytes(),
						2);
	}

	// 生成LoginAuthorization
	public static String generateAuthorizationLogin() {
		// The bearer token comes from the current login session.
		return "Bearer " + LoginUtils.getInstance().getSSoTk();
	}
	
	public static String logString() {
		// pp is printed as last computed by getPp and is not recomputed here, while getTime is
		// called anew.
		return "App-Id:" + appId + ",Device-Id:" + deviceId + ",Device-V:"+ deviceV + ",tt:" + getTime() + ",pp:" + pp;
	}

	public static DeviceInfoUtils getDeviceInfo(String app_id, String cliend_id) {
		if (mDeviceInfoUtils == null) {
			mDeviceInfoUtils = new DeviceInfoUtils(app_id, cliend_id);
		}

		return mDeviceInfoUtils;
	}

	public static String getXmppDeviceToken() {
		// appId needs at least five characters, or substring throws
		// StringIndexOutOfBoundsException.
		return Utils.getMD5(getAppId().substring(0, 5) + getDeviceId());
	}

	public static String generateDevice_N() {

		// Joins the carrier and network type with an underscore before encoding. A null carrier is
		// concatenated as the text null, so an unknown carrier on Wi-Fi gives null_WIFI.
		return Base64.encodeToString(
				Utils.getUTF8(generateOperators() + "_" + getNetWorkType())
						.getBytes(), 2);

	}

	public static String getNetWorkType() {
		ConnectivityManager cm = (ConnectivityManager) StarpicApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Reset first so a disconnected or unrecognised network reports 0 and an empty string.
		mNetWorkType = NETWORKTYPE_INVALID;
		if (networkInfo != null && networkInfo.isConnected()) {
			String name = networkInfo.getTypeName();
			
			if (name.equalsIgnoreCase("WIFI"))
				mNetWorkType = NETWORKTYPE_WIFI;
			else if (name.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();

				// On mobile data, a default proxy host means WAP. Without one, the radio type
				// decides between 3G and 2G.
				mNetWorkType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(StarpicApp.getInstance()) ? NETWORKTYPE_3G : NETWORKTYPE_2G)
						: NETWORKTYPE_WAP;
			}

		} else
			mNetWorkType = NETWORKTYPE_INVALID;

		switch (mNetWorkType) {
		case NETWORKTYPE_WAP:
			mNetWorkTypeString = "3GWAP";
			break;
		case NETWORKTYPE_2G:
			mNetWorkTypeString = "2G";
			break;
		case NETWORKTYPE_3G:
			mNetWorkTypeString = "3GNET";
			break;
		case NETWORKTYPE_WIFI:
			mNetWorkTypeString = "WIFI";
			break;
		default:
			mNetWorkTypeString = "";
			break;

		}

		return mNetWorkTypeString;
	}

	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the listed EVDO, UMTS, EHRPD, HSPA-family and LTE types count as fast. Every other
		// type, including unknown ones, counts as slow.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;

		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return false;
		}
	}

	private static String generateOperators() {
		// 判断移动运营商

		TelephonyManager telManager = (TelephonyManager) StarpicApp.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Maps the SIM operator's MCC+MNC code to a carrier label. Any other code, or no operator,
		// gives null.
		String operator = telManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				// 中国移动
				return "ChinaUnicom";
			} else if (operator.equals("46001")) {
				// 中国联通
				return "CMCC";
			} else if (operator.equals("46003")) {
				// 中国电信
				return "ChinaTelecom";
			}
		}
		return null;

	}

	/**
	 * 获取剩余存储空间大小(MB)
	 */
	public static long getSDFreeSize() {
		// 取得sdcard文件路径
		File path = Environment.getExternalStorageDirectory();
		// Free space counts only blocks available to apps. For example, 262,144 free blocks of
		// 4,096 bytes give 1,073,741,824 bytes, which is 1,024 MB after the integer divisions.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024;
	}

	// 生成设备信息参数的JSON串
	public static String generateJsonParamHeaders(int clid) {
		DisplayMetrics displayMetrics = StarpicApp.getInstance()
				.getResources().getDisplayMetrics();
		// Screen size as width*height in pixels, e.g. 1080*1920.
		String rn = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
		// Built by string concatenation. Calling getNetWorkType here also refreshes the static
		// network fields.
		return "{" + "\"aid\":" + Utils.markStr(getAppId()) + "," + "\"as\":" + Utils.markStr(getNetWorkType())
				+ "," + "\"cr\":" + Utils.markStr(generateOperators()) + ","
				+ "\"dn\":" + Utils.markStr(getAppId()) + "," + "\"os\":"
				+ Utils.markStr("Android") + "," + "\"ov\":"
				+ Utils.markStr(Build.VERSION.RELEASE) + "," + "\"rn\":"
				+ Utils.markStr(rn) + "," + "\"uid\":"
				+ Utils.markStr(getUid()) + "," + "\"clid\":"+ Utils.markStr(""+clid)+ "}";
	}

	/**
	 * Same derivation as getUid but without the cached value. It runs once, when the singleton is
	 * built.
	 */
	private String generateDevice_Id() {
		String uid = "";
		TelephonyManager tm = ((TelephonyManager) StarpicApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE));
		String imei = tm.getDeviceId();
		if (Utils.isEmpty(imei)) {
			WifiManager wifi = (WifiManager) StarpicApp.getInstance().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			uid = Utils.getMD5(info.getMacAddress());
		} else {
			if (imei.equals("000000000000000")) {
				imei = "123456789123456";
			}
			uid = Utils.getMD5(imei);
		}
		return uid;
	}

	private String generateDevice_V(String cliend_id) {
		DisplayMetrics metrics_phone = StarpicApp.getInstance().getResources().getDisplayMetrics();
		String p_rn = metrics_phone.widthPixels + "*" + metrics_phone.heightPixels;
		String o = Utils.markStr("Android");
		String ov = Utils.markStr(Build.VERSION.RELEASE);
		// Joins OS name, OS release, screen size and client id with underscores, then
		// Base64-encodes the result without line breaks.
		String data = o + "_" + ov + "_" + p_rn + "_" + cliend_id;
		return Base64.encodeToString(Utils.getUTF8(data).getBytes(),
				2);
	}
}

/*
 * Builds JSON request bodies for the ad-wall endpoints, each combining device identifiers from
 * PhoneStateUtils with the caller's appkey. The wall request also sends an OS name, a fixed
 * version string and the device name; the download and second-entry bodies carry the same four
 * fields, with the ad id under "adentryid"; the close-status body sends only the device id, the
 * device name and the appkey. Any JSONException from put is passed on to the caller.
 */
package dou.winscredit.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AdOnJsonUtil {

	// 获取积分墙
	public static JSONObject getIntegralWall(Context context, String appkey,
			String type) throws JSONException {

		String devid = PhoneStateUtils.getIMEI(context);
		String sim = PhoneStateUtils.getSim(context);
		String deviceName = PhoneStateUtils.getDeviceName(context);

		JSONObject myjson = new JSONObject();

		myjson.put("os", "Android");
		myjson.put("devid", devid);
		myjson.put("sim", sim);
		myjson.put("appkey", appkey);
		myjson.put("version", "2.0");
		myjson.put("devicename", deviceName);
		return myjson;
	}

	// 获取下载
	public static JSONObject getDownJson(Context context, String appkey,
			int appid) throws JSONException {
		String devid = PhoneStateUtils.getIMEI(context);
		String sim = PhoneStateUtils.getSim(context);

		JSONObject myJson = new JSONObject();
		myJson.put("devid", devid);
		myJson.put("sim", sim);
		myJson.put("appkey", appkey);
		// The int appid parameter is sent under the key "adentryid", not "appid".
		myJson.put("adentryid", appid);
		return myJson;
	}

	// 第二次进入应用
	public static JSONObject getSecondEnterJson(Context context, String appkey,
			int appid) throws JSONException {

		String devid = PhoneStateUtils.getIMEI(context);
		String sim = PhoneStateUtils.getSim(context);

		JSONObject myjson = new JSONObject();
		myjson.put("devid", devid);
		myjson.put("sim", sim);
		myjson.put("appkey", appkey);
		myjson.put("adentryid", appid);
		return myjson;
	}

	// 获取积分墙是否关闭
	public static JSONObject getIsCloseJson(Context context, String appkey)
			throws JSONException {
		String devid = PhoneStateUtils.getIMEI(context);
		String deviceName = PhoneStateUtils.getDeviceName(context);

		JSONObject myjson = new JSONObject();
		myjson.put("devid", devid);
		myjson.put("devicename", deviceName);
		myjson.put("appkey", appkey);

		return myjson;
	}
}

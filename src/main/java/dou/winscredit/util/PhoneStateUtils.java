/*
 * Static accessors for device facts: screen size in pixels from the display metrics, the model
 * name from Build, and the device id and SIM serial from TelephonyManager.
 */
package dou.winscredit.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class PhoneStateUtils {

	public static int getScreenWidth(Context context) {
		// The pixel sizes follow the current orientation, so width and height swap when the screen
		// rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getIMEI(Context context) {
		// getDeviceId and getSimSerialNumber need the READ_PHONE_STATE permission.
		return telephony(context).getDeviceId();
	}

	public static String getSim(Context context) {
		return telephony(context).getSimSerialNumber();
	}

	public static String getDeviceName(Context context) {
		return Build.MODEL;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}

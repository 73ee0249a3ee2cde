/*
 * Classifies the device's connection by scanning every network the ConnectivityManager reports and
 * returning a code for the first one found in the CONNECTED state. HttpTest uses that code to show
 * an alert when nothing is connected.
 */
package dou.winscredit.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

/**
 * 检查网络
 */
public class CheckNetwork {
	
	public static final int NETWORK_OFF = 0; // 无法连接
	public static final int NETWORK_ON = 1;// 网络可用
	public static final int NETWORK_WIFI = 10;// WIFI
	public static final int NETWORK_MOBILE = 11;// 移动网络
	public static final int NETWORK_MOBILE_HOST = 12;// 手机移动代理网络
	

	/**
	 * Returns NETWORK_WIFI, NETWORK_MOBILE or NETWORK_MOBILE_HOST for the first connected network.
	 * Otherwise it returns NETWORK_OFF, and any exception is logged and also gives NETWORK_OFF.
	 * NETWORK_ON is never returned.
	 */
	public static int isNetworkAvailable(Context mContext) {

		int mNet = NETWORK_ON;

		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			try {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							// Any connected type whose name is not "MOBILE", ignoring case, is
							// reported as WIFI.
							if (info[i].getTypeName().equalsIgnoreCase(
									"MOBILE")) {
								// On a mobile connection, a non-empty default proxy host selects
								// the proxy code.
								if ((Proxy.getDefaultHost() != null)
										&& !Proxy.getDefaultHost().equals("")) {
									mNet = NETWORK_MOBILE_HOST;
								} else {
									mNet = NETWORK_MOBILE;
								}
							} else {
								mNet = NETWORK_WIFI;
							}
							return mNet;
						}
					}

				}
			} catch (Exception e) {
				Log.e("TAG", e.getMessage() + "");
			}
		}
		return NETWORK_OFF;
	}

	public static void HttpTest(Context mContext) {

		int net = isNetworkAvailable(mContext);
		if (net == NETWORK_OFF) {
			new AlertDialog.Builder(mContext).setTitle(
					"当前无网络连接，请进行网络连接").show();

		}


	}

}

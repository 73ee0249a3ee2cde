/*
 * Builds the ad-wall endpoint URLs by appending a fixed path to one base address.
 */
package dou.winscredit.util;

public class AdOnUrlUtil {

	/**
	 * The base is assembled once at class load; afterwards only toString() is called on it, so the
	 * shared buffer is read but never appended to.
	 */
	static private final StringBuffer URL = new StringBuffer().append("http://")
				.append("api").append(".").append("adwall").append(".example");

	public static String getIntegralWall() {
		return URL.toString() + "/getIntegralWall";
	}

	public static String getDownWall() {
		return URL.toString() + "/integralWallDown";
	}

	public static String getSecondEnter() {
		return URL.toString() + "/secondEnterAppentry";
	}

	public static String getIsCloseWall() {
		return URL.toString() + "/getIsCloseWall";
	}
}

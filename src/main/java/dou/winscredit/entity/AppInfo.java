/*
 * Holds one app entry of the offer list, filled from the server's JSON or from explicit arguments.
 * Both filling constructors ask PackageInfoManager whether the package is installed and fix
 * isInstall at that moment, so the flag doesn't follow later installs unless setIsInstall is
 * called. The icon and image getters put a fixed CDN prefix in front of the stored names, while
 * the other getters return fields as stored. compareTo puts uninstalled apps before installed ones
 * and ranks installed ones by count, highest first.
 */
package dou.winscredit.entity;

import android.content.Context;

import dou.winscredit.tools.PackageInfoManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements Comparable<Object>, Serializable {
	private int flag = 0;

	public String getAppwords() {
		return appwords;
	}

	public void setAppwords(String appwords) {
		this.appwords = appwords;
	}

	private String appwords;

	public String getAppImage() {
		return "http://cdn.adwall.example/ad/" + appImage;
	}

	public void setAppImage(String appImage) {
		this.appImage = appImage;
	}

	private String appImage;

	public String getAppexplain() {
		return appexplain;
	}

	public void setAppexplain(String appexplain) {
		this.appexplain = appexplain;
	}

	private String appexplain;
	private String appdetail;

	public String getAppdetail() {
		return appdetail;
	}

	public void setAppdetail(String appdetail) {
		this.appdetail = appdetail;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	private float size;

	private int secondentercount;

	public int getSecondentercount() {
		return secondentercount;
	}

	public void setSecondentercount(int secondentercount) {
		this.secondentercount = secondentercount;
	}

	private int appId;
	/**
	 * Computed from the device at construction, not read from the JSON.
	 */
	private boolean isInstall;

	private String iconUrl;
	public int getAppId() {
		return appId;
	}

	public void setAppId(int appid) {
		this.appId = appid;
	}

	public boolean getIsInstall() {
		return isInstall;
	}

	public void setIsInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	// 应用程序名称
	private String appName;

	// 应用程序积分
	private int integral;

	// 应用程序下载URL
	private String appUrl;

	// 应用程序包名
	private String packageName;

	// 应用程序描述URL
	private String detailUrl;

	private String wallType;

	/**
	 * Explicit version id for Java serialization; change it only when older serialized forms must
	 * be rejected.
	 */
	private static final long serialVersionUID = 1L;

	public AppInfo() {

	}

	public AppInfo(Context context, int appId, String iconUrl, String appName,
			int integral, String explain, String appUrl, String packageName, String detailUrl, int secondentercount) {
		super();
		this.appId = appId;
		this.iconUrl = iconUrl;
		this.appName = appName;
		this.integral = integral;
		this.appexplain = explain;
		this.appUrl = appUrl;
		this.packageName = packageName;
		this.detailUrl = detailUrl;
		// Looked up after the fields are assigned, using the packageName given here.
		this.isInstall = PackageInfoManager.getInitialize().getIsInstall(context, packageName);
		this.secondentercount = secondentercount;
	}

	/**
	 * Every key is optional, and a missing key leaves its field at the default (0, 0.0 or null).
	 */
	public AppInfo(Context context, JSONObject jsonObject) {
		try {
			// A key that is present with the wrong type throws and ends parsing at that key. Later
			// fields keep their defaults, and the install lookup below is skipped, leaving
			// isInstall false.
			if (jsonObject.has("adentry_id"))
				this.appId = jsonObject.getInt("adentry_id");
			if (jsonObject.has("app_icon"))
				this.iconUrl = jsonObject.getString("app_icon");
			if (jsonObject.has("app_name"))
				this.appName = jsonObject.getString("app_name");
			if (jsonObject.has("count"))
				this.integral = jsonObject.getInt("count");
			if (jsonObject.has("app_desc"))
				this.appexplain = jsonObject.getString("app_desc");
			if (jsonObject.has("downloadurl"))
				this.appUrl = jsonObject.getString("downloadurl");
			if (jsonObject.has("package_name"))
				this.packageName = jsonObject.getString("package_name");
			if (jsonObject.has("apkpath"))
				this.detailUrl = jsonObject.getString("apkpath");
			if (jsonObject.has("secondentercount"))
				this.secondentercount = jsonObject.getInt("secondentercount");
			// Arrives as a double and is narrowed to float.
			if (jsonObject.has("size"))
				this.size = (float) jsonObject.getDouble("size");
			if (jsonObject.has("appdetail"))
				this.appdetail = jsonObject.getString("appdetail");
			if (jsonObject.has("app_image"))
				this.appImage = jsonObject.getString("app_image");
			if (jsonObject.has("app_words"))
				this.appwords = jsonObject.getString("app_words");
			if (jsonObject.has("wall_type"))
				this.wallType = jsonObject.getString("wall_type");
			// Runs after all keys so that packageName is already set from package_name.
			this.isInstall = PackageInfoManager.getInitialize().getIsInstall(
					context, packageName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getIconUrl() {

		// Puts the fixed prefix in front of the stored value, so setIconUrl takes only the part
		// after that prefix; getAppImage works the same way.
		return "http://cdn.adwall.example/ad/" + iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Returns integral, the field the JSON key count fills; getTotalCanGet sums this value.
	 */
	public int getCount() {
		return integral;
	}

	public void setCount(int count) {
		this.integral = count;
	}

	public String getExplain() {
		return appexplain;
	}

	public void setExplain(String explain) {
		this.appexplain = explain;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getWallType() {
		return wallType;
	}

	public void setWallType(String wallType) {
		this.wallType = wallType;
	}

	@Override
	public int compareTo(Object obj) {
		// The cast throws ClassCastException when compared with anything other than an AppInfo.
		AppInfo other = (AppInfo) obj;
		int num = 0;
		// 未安装的应用排在前面
		if (other.getIsInstall() != this.getIsInstall())
			return this.getIsInstall() ? 1 : -1;
		// Reached only when both share an install state. When both are installed, counts compare
		// in reverse: counts 10 against 20 give 1, putting the 20 first.
		if (other.getIsInstall())
			num = 1;
		if (num == 1) {
			if (this.integral < other.integral) {
				num = 1;
			}
			else if (this.integral == other.integral) {
				num = 0;
			}
			else {
				num = -1;
			}
		}
		// Two uninstalled apps always compare equal, so a stable sort keeps their server order.
		return num;
	}
}

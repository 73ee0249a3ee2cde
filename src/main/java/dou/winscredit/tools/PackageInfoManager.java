/*
 * Reports whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as not installed. The one shared instance comes from getInitialize.
 */
package dou.winscredit.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 查询应用安装情况
 */
public class PackageInfoManager {

	private static PackageInfoManager manager;

	public static PackageInfoManager getInitialize() {
		if (manager == null) {
			manager = new PackageInfoManager();
		}
		return manager;
	}

	public boolean getIsInstall(Context context, String packageName) {
		try {
			// Flags 0 ask only for basic info, and the result is discarded; only whether the call
			// throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

/*
 * Picks external storage when it is mounted, and otherwise the app's files directory, as the root
 * for a relative directory. It also maps a URL to a cache file in that directory, named by the hex
 * of the URL's hashCode.
 */
package dou.winscredit.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件管理：SD卡可用时存到SD卡，否则存到应用自己的文件目录
 */
public class FileManager {

	private static FileManager manager;

	public static FileManager getInitialize() {
		if (manager == null) {
			manager = new FileManager();
		}
		return manager;
	}

	public boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return dir 所在的目录路径，以分隔符结尾
	 */
	public String getSDOrCache(Context context, String dir) {
		File root = isSdCardAvailable() ? Environment.getExternalStorageDirectory()
				: context.getFilesDir();
		// dir is appended as-is, so it should begin with a separator: "/img" gives "<root>/img/".
		String path = root.getPath() + dir;
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * @return 缓存该url内容的本地文件路径
	 */
	public String getCacheFileUrl(Context context, String dir, String url) {
		// toHexString prints the hash unsigned, so a hash of -1 becomes "ffffffff" and a name
		// never carries a minus sign.
		return getSDOrCache(context, dir) + Integer.toHexString(url.hashCode());
	}
}

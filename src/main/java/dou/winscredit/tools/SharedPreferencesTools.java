/*
 * Stores and reads small string and integer values in private SharedPreferences files, passing the
 * file name, the key and the value through CryptTools.encrypt with one fixed key string and flag
 * before anything reaches storage. Each setter opens the file, writes the encrypted pair and
 * commits; each getter encrypts the same name and key again to find the entry, then decrypts what
 * it finds. A read can therefore find an entry only if CryptTools.encrypt gives the same output
 * for the same input every time. The named set/get pairs share one body and differ only in what
 * they return for a missing entry.
 */
package dou.winscredit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;

/**
 * @类说明: SharedPreferences工具类，文件名、键名和值均加密存储
 */

public class SharedPreferencesTools {

	/**
	 * @方法名 getCredit
	 * @功能 获取SharedPreferences
	 * @输入参数 name 表名 key 键名
	 * @返回值 以int为值
	 */
	public static int getCredit(Context context, String name, String key) {
		// MODE_PRIVATE limits the file to this app, and the file on disk is named by the encrypted
		// form of name, so every call that should share a file must pass the same plain name.
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		int re = 0;
		// The value was stored as an encrypted string, not an int; the literal "0" is the
		// missing-entry sentinel and is checked before decrypting because it is not ciphertext.
		String temp = spf.getString(CryptTools.encrypt(key, "abcdefgz", true), "0");
		// 未存储时为"0"，否则解密后转换为整数
		if (!temp.equals("0")) {
			try {
				temp =  CryptTools.decrypt(temp, "abcdefgz", true);
				// Worked case: setCredit(ctx, "t", "k", "25") stores encrypt("25"), which decrypts
				// here back to "25", and valueOf gives 25; decrypted text that is not a number
				// raises NumberFormatException, which is caught, leaving 0.
				re = Integer.valueOf(temp);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Returns 0 both for a missing entry and for any caught failure, so a caller cannot tell
		// zero credit from no record.
		return re;
	}

	/**
	 * @方法名 setCredit
	 * @功能 存入SharedPreferences
	 * @输入参数 name 表名 key 键名 content 值
	 */
	public static void setCredit(Context context, String name, String key,
			String content) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		// commit() writes synchronously and its boolean result is not checked; content is stored
		// as text even though getCredit later parses it as an int.
		spf.edit().putString(CryptTools.encrypt(key, "abcdefgz", true), CryptTools.encrypt(content, "abcdefgz", true))
				.commit();
	}

	/**
	 * @方法名 isExist
	 * @功能 判断是否存在某个SharedPreferences键名
	 * @输入参数 name 表名 key 键名
	 */
	public static boolean isExist(Context context, String name, String key) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		// Tests only for the encrypted key, so an entry written by any setter in this class under
		// the same file name counts, whatever its value.
		return spf.contains(CryptTools.encrypt(key, "abcdefgz", true));
	}

	/**
	 * @方法名 remove
	 * @功能 删除SharedPreferences中的某个键值对
	 * @输入参数 name 表名 key 键名
	 */
	public static void remove(Context context, String name, String key) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		// Encrypts the key exactly as the setters do; removing a key that was never stored leaves
		// the file as it was.
		spf.edit().remove(CryptTools.encrypt(key, "abcdefgz", true)).commit();
	}

	/**
	 * 设置第二次进入app的标志
	 * 
	 * @param context
	 * @param name
	 *            文件名
	 * @param key
	 *            键名
	 * @param content
	 *            内容
	 */
	public static void setSecondEnterFlag(Context context, String name,
			String key, String content) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		// Same encrypted write as setCredit; the flag content is kept as an opaque string and
		// never parsed here.
		spf.edit()
				.putString(CryptTools.encrypt(key, "abcdefgz", true), CryptTools.encrypt(content, "abcdefgz", true))
				.commit();
	}

	/**
	 * 获取第二次进入app的标志
	 * 
	 * @param context
	 * @param name
	 *            文件名
	 * @param key
	 *            键名
	 * @return 默认值为0
	 */
	public static String getSecondEnterFlag(Context context, String name,
			String key) {
		// Returned unchanged when the key is absent or decryption throws, so "0" means unset to
		// the caller.
		String re = "0";
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		String temp = spf.getString(CryptTools.encrypt(key, "abcdefgz", true), "0");
		// 未存储时为"0"，否则解密
		if (!temp.equals("0")) {
			try {
				re =  CryptTools.decrypt(temp, "abcdefgz", true);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * 设置已经安装过的应用的标志
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @param content
	 */
	public static void setHaveInstallFlag(Context context, String name,
			String key, String content) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		spf.edit()
				.putString(CryptTools.encrypt(key, "abcdefgz", true), CryptTools.encrypt(content, "abcdefgz", true))
				.commit();
	}

	/**
	 * 获取已经安装过的应用的标志
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @return 默认为0
	 */
	public static String getHaveInstallFlag(Context context, String name,
			String key) {
		String re = "0";
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		String temp = spf.getString(CryptTools.encrypt(key, "abcdefgz", true), "0");
		// 未存储时为"0"，否则解密
		if (!temp.equals("0")) {
			try {
				re = CryptTools.decrypt(temp, "abcdefgz", true);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * The time is stored as whatever text the caller passes; getHaveInstallTime returns it
	 * decrypted but unparsed.
	 */
	public static void setHaveInstallTime(Context context, String name,
			String key, String content) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		spf.edit()
				.putString(CryptTools.encrypt(key, "abcdefgz", true), CryptTools.encrypt(content, "abcdefgz", true))
				.commit();
	}

	public static String getHaveInstallTime(Context context, String name,
			String key) {
		// "0" here stands for no recorded time.
		String re = "0";
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		String temp = spf.getString(CryptTools.encrypt(key, "abcdefgz", true), "0");
		// 未存储时为"0"，否则解密
		if (!temp.equals("0")) {
			try {
				re = CryptTools.decrypt(temp, "abcdefgz", true);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * 设置首次进入应用的标志
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @param content
	 */
	public static void setFirstEnterApp(Context context, String name,
			String key, String content) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		spf.edit()
				.putString(CryptTools.encrypt(key, "abcdefgz", true), CryptTools.encrypt(content, "abcdefgz", true))
				.commit();
	}

	/**
	 * 获取首次进入应用的标志
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @return 默认为0
	 */
	public static String getFirstEnterApp(Context context, String name,
			String key) {
		String re = "0";
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		String temp = spf.getString(CryptTools.encrypt(key, "abcdefgz", true), "0");
		// 未存储时为"0"，否则解密
		if (!temp.equals("0")) {
			try {
				re =CryptTools.decrypt(temp, "abcdefgz", true);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * 记录积分墙的广告列表内容
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @param content
	 */
	public static void setContentString(Context context, String name,
			String key, String content) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		spf.edit()
				.putString(CryptTools.encrypt(key, "abcdefgz", true), CryptTools.encrypt(content, "abcdefgz", true))
				.commit();
	}

	/**
	 * 获取积分墙的广告列表内容
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @return 默认为{}
	 */
	public static String getContentString(Context context, String name,
			String key) {
		// A missing entry yields "{}" rather than "0", so the result can be parsed as an empty
		// JSON object; the lookup below still uses "0" as its sentinel.
		String re = "{}";
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		String temp = spf.getString(CryptTools.encrypt(key, "abcdefgz", true), "0");
		// 未存储时为"0"，否则解密
		if (!temp.equals("0")) {
			try {
				re = CryptTools.decrypt(temp, "abcdefgz", true);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * 设置是否显示积分墙
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @param content
	 */
	public static void setWall(Context context, String name, String key,
			String content) {
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		spf.edit()
				.putString(CryptTools.encrypt(key, "abcdefgz", true), CryptTools.encrypt(content, "abcdefgz", true))
				.commit();
	}

	/**
	 * 获取是否显示积分墙
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @param DefaultValue
	 *            设置默认值
	 * @return 未存储或解密失败时返回默认值
	 */
	public static String getWall(Context context, String name, String key,
			String DefaultValue) {
		// The caller's default serves as both the getString fallback and the sentinel: if the key
		// is absent, temp equals DefaultValue and is returned without decrypting. Only
		// UnsupportedEncodingException is caught in this getter.
		String re = DefaultValue;
		SharedPreferences spf = context.getSharedPreferences(
				CryptTools.encrypt(name, "abcdefgz", true), Activity.MODE_PRIVATE);
		String temp = spf.getString(CryptTools.encrypt(key, "abcdefgz", true), DefaultValue);
		// 未存储时为默认值，否则解密
		if (!temp.equals(DefaultValue)) {
			try {
				re =  CryptTools.decrypt(temp, "abcdefgz", true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return re;
	}
}

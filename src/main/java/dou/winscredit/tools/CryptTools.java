/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of key, and
 * carries the bytes as URL-safe Base64 without line breaks. decrypt reverses both steps. ECB uses
 * no IV, so the same text and key always give the same output. A false flag passes the text
 * through unchanged.
 */
package dou.winscredit.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加解密工具类：DES加密后以URL安全的Base64保存，同一明文总得到同一密文，可作文件名和键名
 */
public class CryptTools {

	/**
	 * @param flag true 加密，false 原样返回
	 */
	public static String encrypt(String text, String key, boolean flag) {
		if (!flag) {
			return text;
		}
		try {
			// Encryption failures are rethrown unchecked, so callers need no try block.
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param flag true 解密，false 原样返回
	 */
	public static String decrypt(String text, String key, boolean flag)
			throws UnsupportedEncodingException {
		if (!flag) {
			return text;
		}
		try {
			// Base64.decode rejects malformed input with IllegalArgumentException, and a wrong key
			// or bad padding is turned into the same exception type below.
			byte[] data = Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws GeneralSecurityException,
			UnsupportedEncodingException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException when there
		// are fewer than 8.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}

/*
 * XORs each byte from a source with one fixed constant and writes it to a destination file; XOR
 * with the same value undoes itself, so one call both scrambles and restores data.
 */
package com.tellaza.caicai;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Encrypt {

	public static final int XOR_CONST = 153;

	// 加密图片
	public static void encrImg(File src, File dest) throws Exception {
		FileInputStream fis = new FileInputStream(src);
		FileOutputStream fos = new FileOutputStream(dest);
		// 进行异或加密
		int b = -1;
		while ((b = fis.read()) > -1) {
			b = b ^ XOR_CONST;
			fos.write(b);
		}
		// 清空缓存
		fos.flush();
		// 关闭流
		fos.close();
		fis.close();
	}

	/**
	 * This overload closes the caller's stream as well, so the stream cannot be reused afterwards.
	 */
	public static void encrImg(File dest, InputStream fis) throws Exception {

		FileOutputStream fos = new FileOutputStream(dest);
		// 进行异或加密
		int b = -1;
		while ((b = fis.read()) > -1) {
			b = b ^ XOR_CONST;
			fos.write(b);
		}
		// 清空缓存
		fos.flush();
		// 关闭流
		fos.close();
		fis.close();
	}
}

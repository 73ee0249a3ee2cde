package com.tellaza.caicai;

public class StringUtils {
	public static boolean isEmpty(String data) {
		// The null check runs first, so trim is never called on null; whitespace-only strings
		// count as empty.
		return data == null || "".equals(data.trim());
	}

}

/*
 * Posts a JSON string as a UTF-8 body with an appkey header and returns the response body as a
 * string. Any exception is logged and gives null, so callers cannot tell a network failure from an
 * HTTP error. The shared instance comes from instance().
 */
package dou.winscredit.util;

import android.content.Context;

import dou.winscredit.tools.LogTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 与积分墙服务器通信
 */
public class IOUtils {

	private static IOUtils utils;

	public static IOUtils instance() {
		if (utils == null) {
			utils = new IOUtils();
		}
		return utils;
	}

	/**
	 * POST json 到 url
	 * 
	 * @return 服务器返回的内容，失败时为 null
	 */
	public String connectJSONServer(Context context, String json, String url, String appKey) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits 15 s to connect and 20 s between reads.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// Output must be enabled and every request property set before getOutputStream, which
			// starts sending the request.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("appkey", appKey);
			OutputStream os = conn.getOutputStream();
			os.write(json.getBytes("UTF-8"));
			os.close();
			// For 4xx and 5xx statuses getInputStream throws, so those responses also end as null.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogTools.e("IOUtils", url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

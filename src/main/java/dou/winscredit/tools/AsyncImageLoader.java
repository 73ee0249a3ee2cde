/*
 * Loads an image for a callback by passing the work to ThreadTools and posting the result through
 * a Handler on the main looper. loadFile uses the file already at the cache path, or first
 * downloads the URL into it, then decodes it. loadDrawable only schedules that work and returns to
 * the main thread with the result. The callback receives the URL with the Drawable so a caller can
 * match results to requests.
 */
package dou.winscredit.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载图片：先取缓存文件，没有时从网络下载并存入缓存文件；回调在主线程执行
 */
public class AsyncImageLoader {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static AsyncImageLoader loader;
	/**
	 * Bound to the main looper, so callbacks run where views may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static AsyncImageLoader getInstance() {
		if (loader == null) {
			loader = new AsyncImageLoader();
		}
		return loader;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public void loadDrawable(Context context, final String imageUrl,
			final String cachePath, final ImageCallback callback) {
		ThreadTools.getInit().setThread(new Runnable() {
			public void run() {
				final Drawable drawable = loadFile(imageUrl, cachePath);
				handler.post(new Runnable() {
					public void run() {
						// The drawable is null when the download failed, and can also be null when
						// the file does not decode.
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		});
	}

	private Drawable loadFile(String imageUrl, String cachePath) {
		File file = new File(cachePath);
		// Any file already at cachePath counts as a hit and nothing is fetched.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(imageUrl).openConnection();
				// Waits 10 s to connect and 20 s between reads.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				LogTools.e("AsyncImageLoader", imageUrl + " " + e);
				// Removes the partly written file, so a later call downloads again instead of
				// decoding a truncated image.
				file.delete();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return Drawable.createFromPath(cachePath);
	}
}

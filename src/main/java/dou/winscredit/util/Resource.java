/*
 * Loads images from the app's assets, looks up resource ids by reflection, and converts screen
 * sizes between pixels and density-independent pixels. The image loaders return null when an asset
 * cannot be read, and the nine-patch loader builds on buttonImageBitmap.
 */
package dou.winscredit.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class Resource {

	/**
	 * Returns null if the asset cannot be opened or read.
	 */
	public static Drawable buttonImage(Context context, String imageName) {
		BitmapDrawable drawable;
		try {
			InputStream is = context.getResources().getAssets()
					.open(imageName);
			drawable = new BitmapDrawable(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			drawable = null;
		}

		return drawable;
	}

	public static Bitmap buttonImageBitmap(Context context, String imageName) {
		BitmapDrawable drawable;
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(imageName);
			drawable = new BitmapDrawable(is);
			return drawable.getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Drawable getImageFromAssets(Context context, String fileName) {

		Drawable icon = null;
		try {
			InputStream is = context.getAssets().open(fileName);
			icon = Drawable.createFromStream(is,fileName);
			is.close();
		} catch (IOException e) {
		}

		return icon;
	}

	public static Drawable getImageFromAssetsByNinth(Context context,
			String fileName) {
		Bitmap bmp = buttonImageBitmap(context, fileName);
		if (bmp == null) {
			return null;
		}

		// Only assets compiled as nine-patch carry a chunk; a plain image gives null, so null is
		// returned.
		byte[] chunk = bmp.getNinePatchChunk();

		if (chunk == null) {
			return null;
		}

		// The empty Rect gives zero padding.
		return new NinePatchDrawable(bmp, chunk, new Rect(), null);
	}

	public static int getResourceByName(Class<?> rClass, String name) {
		int id = -1;
		if (rClass == null) {
			return id;
		}
		try {
			// Reads a public static int field by name, such as one in a generated R inner class;
			// any failure, for example a missing field, returns -1.
			Field field = rClass.getField(name);
			if (field != null) {
				id = field.getInt(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return id;
	}

	public static int getScreenWidth(Context context) {

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	public static int getscreenWidthDp(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float width = dm.widthPixels;
		return Resource.px2dip(context, width);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 10.3 dp
		// at density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 1080 px at density 3.0 gives 360 + 0.5, so 360.
		return (int) (pxValue / scale + 0.5f);
	}
}

/*
 * Reads screen width and density from the display metrics and converts between dp and px. It also
 * fits a number of items into one row and runs a short vibration.
 */
package dou.winscredit.tools;

import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;

/**
 * 本地化工具类
 * 
 */
public class NativeUtils {

	/**
	 * 获取屏幕宽度 px
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	/**
	 * 获取屏幕宽度dp
	 * @param context
	 * @return
	 */
	public static int getscreenWidthDp(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int widthPx=dm.widthPixels;
	    return px2dip(context, widthPx);
	}

	/**
	 * dip to px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest integer. For example,
		// 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px to dip
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据最小item的宽度和最小外边距计算出、item个数，和item左边距离（单位dp)
	 * 
	 * @param viewWidth
	 * @param minItemWidth
	 * @param minMarginLeft
	 * @return int[0] 是返回的item总数，int[1]是返回的item的左边距
	 */
	public static int[] getLineItemParams(int viewWidth, int minItemWidth, int minMarginLeft) {

		// Starts with as many items as fit with no margin, then removes items until the leftover
		// width per item reaches minMarginLeft. Example with 320, 100 and 10: 3 items give
		// (320-300)/3 = 6, so the count drops to 2, giving (320-200)/2 = 60. A viewWidth below
		// minItemWidth gives 0 items, and the division throws.
		int lineItemNum = viewWidth / minItemWidth;

		int itemMarginLeft = (viewWidth - (lineItemNum * minItemWidth)) / lineItemNum;

		while (itemMarginLeft < minMarginLeft) {

			lineItemNum--;

			// When the count drops below 2, the loop exits without recomputing. The returned
			// margin is then the one calculated for the previous count.
			if (lineItemNum < 2) {
				break;
			}
			itemMarginLeft = (viewWidth - (lineItemNum * minItemWidth)) / lineItemNum;
		}

		return new int[] { lineItemNum, itemMarginLeft };
	}

	
	/**
	 * 振动100毫秒
	 * @param context
	 */
	 public static void onVibrator(Context context) {
	        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	        // If the given context returns no Vibrator, the lookup is repeated through the
	        // application context.
	        if (vibrator == null) {
	            vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	        }
	        if (vibrator != null) {
	            vibrator.vibrate(100);
	        }
	   
	 }
}

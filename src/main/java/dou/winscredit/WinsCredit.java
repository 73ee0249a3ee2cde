/*
 * Keeps a points balance for the host app in shared preferences and asks the ad server about the
 * offer list. The constructor stores the screen size in static fields. init registers a
 * MyBroadcastReceiver for package events, and destroy unregisters it and drops the context, after
 * which the instance can't be used. Balance methods read and rewrite the credit value under
 * FILENAME: addCredit scales by multiple, and minusCredit refuses and shows a dialog when the
 * balance is short. The two server queries block and retry once on a null reply, and each has an
 * overload that runs it on a new thread and reports through a callback.
 */
package dou.winscredit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import dou.winscredit.entity.AppInfo;
import dou.winscredit.tools.LogTools;
import dou.winscredit.tools.MyBroadcastReceiver;
import dou.winscredit.tools.SharedPreferencesTools;
import dou.winscredit.util.AdOnJsonUtil;
import dou.winscredit.util.AdOnUrlUtil;
import dou.winscredit.util.IOUtils;
import dou.winscredit.util.PhoneStateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinsCredit {

	/**
	 * Set in the constructor and cleared by destroy; every preference, dialog and server call here
	 * goes through it.
	 */
	private Context context;
	public static final String VERSION = "2.0";
	/**
	 * Both stay 0 until a WinsCredit is constructed, and each construction overwrites them for
	 * every user of the class.
	 */
	public static int WIDTH_SCREEN = 0;
	public static int HEIGHT_SCREEN = 0;
	public static final String FILENAME = "winscredit";
	private final String TAG = "SuperDou";
	/**
	 * Used only by addCredit, so spending and the getTotalCanGet sum are never scaled; stays 1
	 * unless setMultiple gets a positive value.
	 */
	private int multiple = 1;
	private String appKey;
	private static WinsCredit winsCredit;
	private MyBroadcastReceiver broadcastReceiver;

	public WinsCredit(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
		WinsCredit.WIDTH_SCREEN = PhoneStateUtils.getScreenWidth(context);
		WinsCredit.HEIGHT_SCREEN = PhoneStateUtils.getScreenHeight(context);
	}

	/**
	 * Must run before package events can reach the receiver. Each call creates and registers a new
	 * receiver, and only the latest is kept for destroy to unregister.
	 */
	public void init() {
		LogTools.i(TAG, "** addReceiver **");
		broadcastReceiver = new MyBroadcastReceiver(this);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		localIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		localIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		localIntentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
		// Because a data scheme is set, the filter matches only intents whose data uses the
		// package scheme, and that also holds for the ACTION_VIEW added next.
		localIntentFilter.addDataScheme("package");
		localIntentFilter.addAction(Intent.ACTION_VIEW);
		LogTools.i(TAG, "totask提示：注册服务");
		this.context.registerReceiver(broadcastReceiver, localIntentFilter);
	}

	/**
	 * Unregistering throws when the receiver was never registered, so the exception is swallowed.
	 * Afterwards context is null and any method that uses it will fail.
	 */
	public void destroy() {
		LogTools.i(TAG, "** destroy **");
		try {
			context.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}

		winsCredit = null;
		context = null;
	}

	/**
	 * 设置积分墙名，默认积分
	 */
	public final void setWall(String wall) {
		// Stored under the key wall in the FILENAME preferences, where getWall reads it back.
		SharedPreferencesTools.setWall(context, FILENAME, "wall", wall);
	}

	/**
	 * 得到积分墙名
	 */
	public final static String getWall(Context context) {
		// Static so the name can be read without an instance; falls back to the given default when
		// nothing was set.
		return SharedPreferencesTools.getWall(context, FILENAME, "wall", "积分");
	}

	/**
	 * 乘以积分倍率
	 */
	public void setMultiple(int multiple) {
		// Zero and negative values are ignored, leaving the previous factor in place.
		if (multiple > 0)
			this.multiple = multiple;
	}

	/**
	 * 得到积分页面列表
	 */
	public final void getCreditList() {
		SharedPreferencesTools.setFirstEnterApp(context, FILENAME, "fisrtenter", "true");
		Intent intent = new Intent();
		intent.setClass(context, ListViewActivity.class);
		intent.putExtra("appKey", appKey);
		// Needed because context may be an application context rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 得到剩余的积分
	 */
	public final int getTotalCredit() {
		return SharedPreferencesTools.getCredit(context, FILENAME, "credit");
	}

	/**
	 * This must to be put in thread，得到未安装的应用中可获得的总积分
	 */
	public final int getTotalCanGet() {
		// Sums the count of listed apps that AppInfo finds not installed, without applying
		// multiple. The result stays 0 when neither request gets a reply.
		int totalCanGet = 0;
		try {
			JSONObject jsonObject = AdOnJsonUtil.getIntegralWall(context, appKey, "all");
			String info = jsonObject.toString();
			LogTools.e("TotalCanGet", info);
			String resultJson = IOUtils
					.instance()
					.connectJSONServer(context, info,
							AdOnUrlUtil.getIntegralWall(), appKey);
			// One immediate retry with the same request body.
			if (resultJson == null) {
				resultJson = IOUtils
						.instance()
						.connectJSONServer(context, info,
								AdOnUrlUtil.getIntegralWall(), appKey);
			}
			if (resultJson != null) {
				LogTools.e("TotalCanGet", resultJson);
				JSONArray jsonArray = new JSONArray(resultJson);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					AppInfo application = new AppInfo(context,
							jsonArray.getJSONObject(i));
					// Install state is checked per entry while parsing; for example, counts 10
					// (not installed), 5 (installed) and 20 (not installed) give 30.
					if (!application.getIsInstall()) {
						totalCanGet += application.getCount();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException partway through the array still returns the sum of the entries already
		// added.
		return totalCanGet;
	}

	/**
	 * This must not to be put in thread，得到未安装的应用中可获得的总积分
	 */
	public final void getTotalCanGet(final TotalCanGet canget) {
		// Starts a new thread on every call, and the callback runs on that worker thread, so UI
		// updates made in it must be posted to the main thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int totalCanGet = getTotalCanGet();
				if (canget != null) {
					canget.getTotalGet(totalCanGet);
				}
			}
		});
		thread.start();
	}

	/**
	 * 得到未安装的应用中可获得的总积分
	 */
	public interface TotalCanGet {
		public void getTotalGet(int totalCanGet);
	}

	/**
	 * 扣除相应的积分
	 */
	public final boolean minusCredit(int credit) {
		// Reads, then rewrites, the stored balance. For example, with 50 stored, minusCredit(30)
		// stores 20 and returns true, while minusCredit(60) stores nothing, shows the dialog and
		// returns false.
		int totalCredit = getTotalCredit();
		boolean enough = true;
		if (totalCredit < credit) {
			enough = false;
			// Showing this dialog needs the UI thread and a context that can show windows, such as
			// an Activity. The confirm button also starts the list without NEW_TASK, which relies
			// on the same kind of context.
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(
							"您当前的剩余" + getWall(context) + "不足，是否打开积分墙？")
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setClass(context, ListViewActivity.class);
									intent.putExtra("appKey", appKey);
									context.startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
		} else {
			enough = true;
			totalCredit -= credit;
			SharedPreferencesTools.setCredit(context, FILENAME, "credit", String.valueOf(totalCredit));
		}
		return enough;
	}

	/**
	 * 增加相应的积分
	 */
	public final void addCredit(int credit) {
		// Guards multiple even though setMultiple already keeps it positive.
		if (multiple < 1) {
			multiple = 1;
		}
		// For example, addCredit(10) with multiple 3 adds 30 to the stored balance.
		credit = credit * multiple;
		int totalCredit = getTotalCredit();
		totalCredit += credit;
		SharedPreferencesTools.setCredit(context, FILENAME, "credit", String.valueOf(totalCredit));
	}

	/**
	 * 判断接口是否关闭这个联盟服务 This must to be put in thread
	 */
	public final boolean wallIsClose() {
		// Defaults to closed, so a missing reply or a JSON error reports the wall as closed.
		boolean isClose = true;
		try {
			JSONObject jsonObject = AdOnJsonUtil.getIsCloseJson(context, appKey);
			String info = jsonObject.toString();
			LogTools.e("WallIsClose", info);
			String resultJson = IOUtils
					.instance()
					.connectJSONServer(context, info,
							AdOnUrlUtil.getIsCloseWall(), appKey);
			if (resultJson == null) {
				resultJson = IOUtils
						.instance()
						.connectJSONServer(context, info,
								AdOnUrlUtil.getIsCloseWall(), appKey);
			}
			if (resultJson != null) {
				LogTools.e("WallIsClose", resultJson);
				JSONObject resultObject = new JSONObject(resultJson);
				// optBoolean gives false when isopenwall is absent or not readable as a boolean,
				// and that also counts as closed.
				isClose = !resultObject.optBoolean("isopenwall");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isClose;
	}

	/**
	 * 判断接口是否关闭这个联盟服务 This must not to be put in thread
	 */
	public final void wallIsClose(final WallState state) {
		// Runs the blocking check on a fresh thread and calls state from that thread; a null state
		// just discards the result.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isClose = wallIsClose();
				if (state != null)
					state.getWallState(isClose);
			}
		});
		thread.start();
	}

	public interface WallState {
		public void getWallState(boolean isClose);
	}
}

/*
 * Runs one level of a picture-guessing game. It reads the level from the intent and decodes that
 * level's XOR-scrambled asset picture on a worker thread into a cache file on the SD card. It then
 * checks typed answers against a string array and awards or spends points stored through Utils
 * preferences. currentWave is the shared cursor: a right answer advances it, and dismissing the
 * "next" dialog loads the new picture. Points earned from the WinsCredit wall are merged into the
 * local score on each resume.
 */
package com.tellaza.caicai;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.umeng.analytics.MobclickAgent;

import dou.winscredit.WinsCredit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GameActivity extends Activity implements View.OnClickListener,
		AdsMogoListener {

	private EditText etAnswer;
	private TextView tvWave, tvGold;
	private ImageView imageView;
	private String[] answers, tips;
	/**
	 * Zero-based index into answers and into the asset name picN.jpg, shown to the player as
	 * currentWave + 1; any value at or past answers.length means every level is solved.
	 */
	private int currentWave;

	private Bitmap bmp;

	private WinsCredit credit;
	/**
	 * Set by the loader thread and cleared on the UI thread; answer submissions are ignored while
	 * it is true.
	 */
	private boolean isLoading = false;
	private File destTemp;
	AdsMogoLayout adsMogoLayoutCode;
	private String shichang="anzhi";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guess);

		imageView = (ImageView) findViewById(R.id.imageView1);
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		Button btnTip = (Button) findViewById(R.id.btnTip);
		btnTip.setOnClickListener(this);
		Button btnAnswer = (Button) findViewById(R.id.btnAnswer);
		btnAnswer.setOnClickListener(this);
		Button btnHelp = (Button) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(this);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		tvWave = (TextView) findViewById(R.id.tvWave);
		tvGold = (TextView) findViewById(R.id.tvGold);
		// Defaults to the first level when the intent carries no "wave" extra.
		currentWave = getIntent().getIntExtra("wave", 0);
		tvGold.setText(getResources().getString(R.string.score,
				Utils.getScorePreferences(this)));
		tvWave.setText(getResources().getString(R.string.wave_num,
				currentWave + 1));

		answers = getResources().getStringArray(R.array.answer_array);
		tips = getResources().getStringArray(R.array.tip_array);
		// Guards the picture index, so a finished player gets the all-levels message instead of a
		// missing asset.
		if (currentWave < answers.length) {
			getAssetBmp();
		} else
			Toast.makeText(GameActivity.this, R.string.tongguan,
					Toast.LENGTH_SHORT).show();
		// onResume and onDestroy both use credit, so it must be built here in onCreate before
		// either runs.
		credit = new WinsCredit(this, GuessWordActivity.appKey); // 初始化Wins
		credit.setWall("分");
		credit.setMultiple(1);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.getConfigParams(this,"banner"); // 当调用接口这行时，会触发一次在线
		// 参数更新检测
		init();
	}

	/**
	 * 读取assets文件夹下图片数据
	 */
	private void getAssetBmp() {
		// Example: currentWave 2 opens img/pic2.jpg and restores it into GuessWord/cache.jpg,
		// overwriting the previous level's picture; otherShare later attaches that same file.
		final ProgressDialog mDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.load_pic));
		new Thread() {
			public void run() {
				isLoading = true;
				try {
					String filename = "pic" + currentWave + ".jpg";
					InputStream is = getAssets().open("img/" + filename);

					String sdPath = Environment.getExternalStorageDirectory()
							.getPath();
					File deDirDest = new File(sdPath + "/GuessWord/");
					if (!deDirDest.exists()) {
						deDirDest.mkdirs();
					}
					destTemp = new File(deDirDest, "cache.jpg");
					if (!destTemp.exists())
						destTemp.createNewFile();
					// 异或还原图片数据，结果写入SD卡缓存文件
					Encrypt.encrImg(destTemp, is);

					// decodeFile returns null when the file cannot be decoded, which clears the
					// image view.
					bmp = BitmapFactory.decodeFile(destTemp.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
					bmp = null; // 没有这一关的图片时不再显示上一关的图片
				} catch (Exception e) {
					// Other exceptions leave bmp holding whatever it held before.
					e.printStackTrace();
				}
				// Runs even after an exception, so the dialog is always dismissed and isLoading
				// cleared.
				runOnUiThread(new Runnable() {

					// The dialog and image view may only be touched on the UI thread, hence
					// runOnUiThread.
					public void run() {
						mDialog.dismiss();
						imageView.setImageBitmap(bmp);
						isLoading = false;
					}
				});
			}

		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// 判断输入答案格式
			String inputAnswer = etAnswer.getText().toString().trim();
			if ("".equals(inputAnswer)) {
				Toast.makeText(GameActivity.this, R.string.input_answer,
						Toast.LENGTH_SHORT).show();
			} else if (!isLoading && currentWave < answers.length) {
				String answer = answers[currentWave].trim();
				// The input must be a substring of the trimmed answer and at least four characters
				// long. Example: for a four-character answer, typing the whole answer passes;
				// typing only three of its characters fails, even though the answer contains them.
				if (answer.contains(inputAnswer) && inputAnswer.length() >= 4) {
					// The stored wave marks the first unsolved level, so points come only the
					// first time. Example: stored 5, solving level 3 gives nothing; solving level
					// 5 gives +5 and stores 6.
					if (currentWave >= Utils.getWavePreferences(this)) {
						int score = Utils.getScorePreferences(this);
						tvGold.setText(getResources().getString(
								R.string.score, score + 5));
						Utils.setScorePreferences(this, score + 5);
						Utils.setWavePreferences(this, currentWave + 1);

					}
					// The counter advances at once, but the new picture is loaded only when the
					// type-3 dialog closes.
					++currentWave;
					tvWave.setText(getResources().getString(R.string.wave_num,
							currentWave + 1));
					etAnswer.setText("");
					showButtonDialog(getResources().getString(R.string.right),
							20, 3);
				} else {
					showButtonDialog(getResources().getString(R.string.wrong),
							20, 4);
				}
			} else
				Toast.makeText(GameActivity.this, R.string.tongguan,
						Toast.LENGTH_SHORT).show();

			break;

		// Returns to the previous screen by finishing this activity.
		case R.id.btnTip:
			finish();
			break;
		case R.id.btnAnswer:

			int score = Utils.getScorePreferences(this);
			// Levels 0 to 9 show their answer for free; later levels cost 100 points, and a player
			// with less is offered the points wall instead.
			if (currentWave >= answers.length)
				Toast.makeText(GameActivity.this, R.string.tongguan,
						Toast.LENGTH_SHORT).show();
			else if (currentWave < 10)
				showTipDialog(answers[currentWave], 20);
			else if (score >= 100) {
				showButtonDialog(
						getResources().getString(R.string.see_answer), 18, 1);
			} else {
				showButtonDialog(getResources().getString(R.string.nogold), 18,
						2);
			}

			break;
		case R.id.btnHelp:
			// The share also attaches the cached picture of the current level.
			otherShare(this,
					"我在玩《看图猜成语》android版,谁知道这张图表达的是什么成语？http://apk.imobile.com.cn/detail-apk_id-34750.html");

			break;
		default:
			break;
		}
	}

	/**
	 * On confirm it starts UpdateService with an apk name built from version and a URL taken from
	 * the second comma-separated field of GuessWordActivity.version, so that field must exist or
	 * split indexing throws.
	 */
	private void showButtonDialog(final String version, int textsize) {
		final Dialog dialog = new Dialog(GameActivity.this, R.style.mydialog);
		LinearLayout ll = (LinearLayout) LayoutInflater.from(
				GameActivity.this).inflate(R.layout.dialog, null);
		ll.findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);
		TextView tvContent = (TextView) ll.findViewById(R.id.tvContent);
		tvContent.setText(R.string.updatetip);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		ll.findViewById(R.id.ivClose).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		Button btnConfirm = (Button) ll.findViewById(R.id.btnConfirm);
		btnConfirm.setText(R.string.download);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				// 启动后台服务下载新版本安装包
				Intent intent = new Intent(GameActivity.this,
						UpdateService.class);
				String apkname = "GuessWord" + version + ".apk";
				intent.putExtra("apkname", apkname);
				intent.putExtra("url", GuessWordActivity.version.split(",")[1]);
				startService(intent);
			}
		});
		dialog.setContentView(ll);
		dialog.show();
	}

	/**
	 * type selects the button: 1 pays 100 points to show the answer, 2 opens the credit wall, 3
	 * moves to the next level, 4 retries.
	 */
	private void showButtonDialog(String string, int textsize, final int type) {
		final Dialog dialog = new Dialog(GameActivity.this, R.style.mydialog);
		LinearLayout ll = (LinearLayout) LayoutInflater.from(
				GameActivity.this).inflate(R.layout.dialog, null);
		ll.findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);
		TextView tvContent = (TextView) ll.findViewById(R.id.tvContent);
		tvContent.setText(string);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		ll.findViewById(R.id.ivClose).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						// The dismiss listener below loads the next picture for type 3.
						dialog.dismiss();
					}
				});
		Button btnConfirm = (Button) ll.findViewById(R.id.btnConfirm);
		switch (type) {
		case 1:
			btnConfirm.setText(R.string.see_answer);
			break;
		case 2:
			btnConfirm.setText(R.string.get_point);
			break;
		case 3:
			btnConfirm.setText(R.string.next);
			break;
		case 4:
			btnConfirm.setText(R.string.again);
			break;
		default:
			break;
		}
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Callers show type 1 only when the score is at least 100, so this deduction does
				// not push the score below zero.
				if (type == 1) {
					int score = Utils.getScorePreferences(GameActivity.this);
					score -= 100;
					Utils.setScorePreferences(GameActivity.this, score);
					showTipDialog(answers[currentWave], 20);
					tvGold.setText(getResources().getString(R.string.score,
							score));
				} else if (type == 2) {
					credit.getCreditList();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(ll);
		dialog.show();
		// The listener fires however the dialog closes (close icon, confirm button or back key),
		// so a type-3 dialog always leads to the next picture loading.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {
				if (type == 3)
					getAssetBmp();
			}

		});

	}

	/**
	 * Shows plain text with only the close icon wired.
	 */
	private void showTipDialog(String string, int textsize) {
		final Dialog dialog = new Dialog(GameActivity.this, R.style.mydialog);
		LinearLayout ll = (LinearLayout) LayoutInflater.from(
				GameActivity.this).inflate(R.layout.dialog, null);
		TextView tvContent = (TextView) ll.findViewById(R.id.tvContent);
		tvContent.setText(string);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		ll.findViewById(R.id.ivClose).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		dialog.setContentView(ll);
		dialog.show();
	}

	/**
	 * Static so any Context can share; the directory is created first so the stream Uri points
	 * into an existing folder, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
	 * chooser.
	 */
	public static void otherShare(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context
				.getResources().getString(R.string.help));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		File sdPath = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/GuessWord/");
		if (!sdPath.exists()) {
			sdPath.mkdirs();
		}
		File f = new File(sdPath, "cache.jpg");
		Uri u = Uri.fromFile(f);
		intent.putExtra(Intent.EXTRA_STREAM, u);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, context
				.getResources().getString(R.string.help)));
	}

	protected void onResume() {
		// Example: 30 wall points and a local score of 50 give a stored score of 80, then
		// minusCredit(30) spends them on the server so they are not added again next time.
		int i = credit.getTotalCredit();

		int score = Utils.getScorePreferences(this);
		score += i;
		Utils.setScorePreferences(this, score);
		tvGold.setText(getResources().getString(R.string.score, score));

		// 已得到的奖励积分计入本地分数
		if (i != 0) {
			credit.minusCredit(i); // 调用此方法，以告诉服务器积分已被消费。
		}
		super.onResume();
	}

	/**
	 * Releases the credit wall and the ad layout's thread before the activity is torn down.
	 */
	protected void onDestroy() {
		credit.destroy(); // 不要忘记在onDestroy()方法里调用此方法。
		if (adsMogoLayoutCode != null)
			adsMogoLayoutCode.clearThread();
		super.onDestroy();
	}
	/**
	 * The AdsMogoListener callbacks from here on take no action; this one supplies no custom
	 * platform adapter.
	 */
	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum arg0) {
		return null;
	}

	@Override
	public void onClickAd(String arg0) {

	}

	@Override
	public boolean onCloseAd() {
		return false;
	}

	@Override
	public void onCloseMogoDialog() {

	}

	@Override
	public void onFailedReceiveAd() {

	}

	@Override
	public void onRealClickAd() {

	}

	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {

	}

	@Override
	public void onRequestAd(String arg0) {

	}

	/**
	 * Must run after setContentView, because it adds the banner into adViewLayout; onDestroy
	 * clears the thread of this banner.
	 */
	private void init() { // 嵌入方式
		adsMogoLayoutCode = new AdsMogoLayout(this,
				"YOUR_ADSMOGO_APP_ID", false);
		adsMogoLayoutCode.setAdsMogoListener(this);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adViewLayout);
		adLayout.addView(adsMogoLayoutCode);
	}
}

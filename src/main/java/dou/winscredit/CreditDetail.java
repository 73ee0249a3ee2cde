/*
 * Shows one app's details and lets the user download it. The launching Intent's extras supply the
 * AppInfo and key, and onCreate looks up the layout and view ids by name in the package's
 * generated R classes, then fills the views. On a download tap, download() starts a DownloadThread
 * whose callbacks move the progress bar, post the percentage to mHandle for the text label, and
 * switch the views to a finished state.
 */
package dou.winscredit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dou.winscredit.entity.AppInfo;
import dou.winscredit.tools.AsyncImageLoader;
import dou.winscredit.tools.AsyncImageLoader.ImageCallback;
import dou.winscredit.tools.DownloadThread;
import dou.winscredit.tools.DownloadThread.AfterDownloader;
import dou.winscredit.tools.FileManager;
import dou.winscredit.tools.NotificationManagerTool;
import dou.winscredit.util.Resource;

/**
 * The view fields are only assigned in onCreate, so download(), the callbacks and mHandle depend
 * on onCreate having run first.
 */
public class CreditDetail  extends Activity {

	private RelativeLayout titleLayout;
	private LinearLayout ttLayout;
	private View view_line;
	private LinearLayout intrLayout;
	private LinearLayout apprequestLayout;
	private Button returnButton;
	private Button downLoadButton;

	private TextView wordsTextView;
	private TextView countTextView;
	private TextView descTextView;
	private TextView sizeTextView;
	private TextView nameTextView;
	private TextView detailTextView;
	private ImageView appsafe;
	private ImageView appIconView;
	private ImageView appImageView;

	private ProgressBar downprogress;
	private TextView txt_downprogress;//进度百分比
	private TextView txt_downinfo;//下载信息
	/**
	 * Comes from the Intent, and its getters supply every text and image URL shown here.
	 */
	private AppInfo app;
	/**
	 * Passed on unchanged to the DownloadThread.
	 */
	private String appKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取布局上下文连接
		try {
			// Ids are resolved by name through reflection on R$layout and R$id, so the layout and
			// view names here must match the resource names exactly.
			setContentView(Resource.getResourceByName(Class.forName(this
					.getPackageName() + ".R$layout"), "creditdetail_view"));

			Intent intent = getIntent();
			// Precondition: the Intent must carry extras, with an AppInfo under "appInfo" and a
			// String under "appKey".
			app = (AppInfo) intent.getExtras().get("appInfo");
			appKey = intent.getExtras().getString("appKey");
			Class<?> idClass = Class.forName(this.getPackageName() + ".R$id");
			titleLayout = (RelativeLayout) findViewById(Resource.getResourceByName(idClass, "titleLayout"));
			titleLayout.setBackgroundDrawable(Resource.buttonImage(this, "appdetail.png"));
			ttLayout = (LinearLayout) findViewById(Resource.getResourceByName(idClass, "ttLayout"));
			ttLayout.setBackgroundDrawable(Resource.getImageFromAssetsByNinth(this,"appintr.9.png"));
			view_line = findViewById(Resource.getResourceByName(idClass, "view_line"));
			view_line.setBackgroundDrawable(Resource.buttonImage(this, "line.png"));
			intrLayout = (LinearLayout) findViewById(Resource.getResourceByName(idClass, "intrLayout"));
			intrLayout.setBackgroundDrawable(Resource.getImageFromAssetsByNinth(this,"appintr.9.png"));
			apprequestLayout = (LinearLayout) findViewById(Resource.getResourceByName(idClass, "apprequestLayout"));
			apprequestLayout.setBackgroundDrawable(Resource.getImageFromAssetsByNinth(this,"apprequest.9.png"));
			appsafe = (ImageView) findViewById(Resource.getResourceByName(idClass, "appsafe"));
			appsafe.setBackgroundDrawable(Resource.buttonImage(this,"safe.png"));

			appIconView = (ImageView) findViewById(Resource.getResourceByName(idClass, "appIcon"));
			nameTextView = (TextView) findViewById(Resource.getResourceByName(idClass, "appName"));
			sizeTextView = (TextView) findViewById(Resource.getResourceByName(idClass, "appSize"));
			detailTextView = (TextView) findViewById(Resource.getResourceByName(idClass, "appDetail"));
			descTextView = (TextView) findViewById(Resource.getResourceByName(idClass, "appDesc"));
			appImageView = (ImageView) findViewById(Resource.getResourceByName(idClass, "appImage"));

			countTextView = (TextView) findViewById(Resource.getResourceByName(idClass, "appCount"));
			wordsTextView = (TextView) findViewById(Resource.getResourceByName(idClass, "appWords"));

			returnButton = (Button) findViewById(Resource.getResourceByName(idClass, "returnbutton"));
			downLoadButton = (Button) findViewById(Resource.getResourceByName(idClass, "downloadButton"));
			downLoadButton.setBackgroundDrawable(Resource.buttonImage(this,"buttonimage.png"));

			downprogress = (ProgressBar) findViewById(Resource.getResourceByName(idClass, "downprogress"));
			txt_downinfo = (TextView) findViewById(Resource.getResourceByName(idClass, "txt_downinfo"));
			txt_downprogress = (TextView) findViewById(Resource.getResourceByName(idClass, "txt_downprogress"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		returnButton.setBackgroundDrawable(Resource.buttonImage(this,"returnbutton.png"));
		
		FileManager manager = FileManager.getInitialize();
		AsyncImageLoader asyncIconLoader = AsyncImageLoader.getInstance();
		// Each image goes through the shared AsyncImageLoader with a cache file path under
		// "/wall/" built from the same URL. The callback then sets the drawable on its own view.
		asyncIconLoader.loadDrawable(this,app.getAppImage(),manager.getCacheFileUrl(this, "/wall/", app.getAppImage()), new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				appImageView.setImageDrawable(imageDrawable);
			}
		});
		
		asyncIconLoader.loadDrawable(this,app.getIconUrl(),manager.getCacheFileUrl(this, "/wall/", app.getIconUrl()), new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				appIconView.setImageDrawable(imageDrawable);
			}
		});

		nameTextView.setText(app.getAppName());
		sizeTextView.setText("大小:" + app.getSize() + "M");
		descTextView.setText(app.getAppdetail());
		// The description is trimmed first and then prefixed with two ideographic spaces (U+3000),
		// which indent it as a paragraph.
		detailTextView.setText("　　" + app.getExplain().trim());
		countTextView.setText("完成以上任务可以获得" + app.getCount()+ WinsCredit.getWall(this));
		wordsTextView.setText(app.getAppwords());
		txt_downinfo.setText("安装 "+app.getAppName()+" 获取"+WinsCredit.getWall(this));
		
		downLoadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadButton.setText("正在下载...");
				// Disabling the button keeps repeated taps from starting a second DownloadThread
				// for the same app.
				downLoadButton.setEnabled(false);
				download();
			}
		});
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CreditDetail.this.finish();
			}
		});
	}

	//初始化下载
	private void download() {
		// Swaps the info label for the progress bar and percentage text while downloading.
		downprogress.setVisibility(View.VISIBLE);
		txt_downprogress.setVisibility(View.VISIBLE);
		txt_downinfo.setVisibility(View.GONE);
		// A max of 100 means each rate from the thread is treated directly as a percent.
		downprogress.setMax(100);
		String path = null;
		// When the SD card is available, the "/wall/" subfolder is requested. Otherwise an empty
		// subpath is passed to getSDOrCache.
		if(FileManager.getInitialize().isSdCardAvailable()){
			path = FileManager.getInitialize().getSDOrCache(this, "/wall/");
		}else{
			path = FileManager.getInitialize().getSDOrCache(this,"");
		}
		DownloadThread download = new DownloadThread(this, app, path,
				NotificationManagerTool.getInitialize(this), appKey,
				new AfterDownloader() {
					@Override
					public void downloaderSuccess() {
						downLoadButton.setText("下载完成");
						// Guards the view changes on downprogress being non-null. After a download
						// the label reads that the download is done and the app should be
						// installed.
						if (downprogress != null) {
							downprogress.setVisibility(View.GONE);
							txt_downprogress.setVisibility(View.GONE);
							txt_downinfo.setText("下载完成，请安装");
							txt_downinfo.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void setProgressBar(int rate) {
						downprogress.setProgress(rate);
						// Posts message code 100 with the rate boxed as obj, so the percentage
						// label is updated from mHandle's handleMessage rather than in this
						// callback.
						mHandle.sendMessage(mHandle.obtainMessage(100, rate));
					}
				});
		download.start();

	}
	
	//显示下载进度
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only code 100 is handled. For example, a rate of 42 shows the label text followed by
			// "42%", and any other code is ignored.
			case 100:
				if (txt_downprogress != null) {
					txt_downprogress.setText("下载完成完成 ："
							+ msg.obj + "%");
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Converts full-width characters to half-width ones, and a null input would throw on
	 * toCharArray.
	 */
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space U+3000, and it becomes an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Characters from 65281 to 65374 (full-width U+FF01 to U+FF5E) are shifted down by
			// 65248 to ASCII 33 to 126. For example, 65281 '！' becomes 33 '!'. Every other
			// character is left unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}

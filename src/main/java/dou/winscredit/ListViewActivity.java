/*
 * Lists apps that offer credits: it fetches them as JSON from a server on a worker thread and
 * filters them with a three-tab selector. getData refills dataList off the UI thread. categoryList
 * copies the matching entries into a fresh arrayList, sorts it and posts GETDATA_SUCCESS, so
 * mHandler builds a new DataAdapter on the main thread. A row for an uninstalled app opens the
 * detail screen. A row for an installed app launches it and, 24 hours or more after install, asks
 * the server for a second-day credit. onRestart re-checks install state and redraws, and onDestroy
 * releases the WinsCredit instance.
 */
package dou.winscredit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dou.winscredit.entity.AppInfo;
import dou.winscredit.tools.AsyncImageLoader;
import dou.winscredit.tools.FileManager;
import dou.winscredit.tools.LogTools;
import dou.winscredit.tools.PackageInfoManager;
import dou.winscredit.tools.SharedPreferencesTools;
import dou.winscredit.tools.Sort;
import dou.winscredit.tools.ThreadTools;
import dou.winscredit.util.AdOnJsonUtil;
import dou.winscredit.util.AdOnUrlUtil;
import dou.winscredit.util.IOUtils;
import dou.winscredit.util.Resource;
import dou.winscredit.view.DragButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewActivity extends Activity {
	
	private final String TAG = "ListViewActivity";
	private DragButton drag_select;
	/**
	 * The three tab buttons, indexed the same way as mCurrentSelect and the DragButton's current
	 * value: 0 is "all", 1 is "game", 2 is "apply".
	 */
	private View[] mViews = null;
	private int mCurrentSelect = 0;
	private int mPage = 1,mLastCount = 0;
	private boolean isStartGetData = false;
	private ListView wall_list;
	private Button returnbutton;
	private RelativeLayout titleLayout;
	private WinsCredit credit;
	private TextView txt_title, txt_total;
	private ImageView img_total_icon;
	/**
	 * Holds the widgets of one row; getView fills it once per row, and the row's click listeners
	 * and image callback capture it.
	 */
	public static class CreditListView {
		ImageView image_icon;
		TextView text_name, text_content;
		TextView text_install_credit, text_secondentercount;
		Button btn_install, btn_open;
	}
	/**
	 * Caches each inflated row by position in viewMap, so a row is built once per adapter and
	 * returned as is afterwards; the convertView passed in is not reused. mHandler builds a new
	 * adapter after each load, which starts with an empty cache.
	 */
	public class DataAdapter extends ArrayAdapter<AppInfo> {
		private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
		private Context context;
		public DataAdapter(Context context, int textViewResourceId, List<AppInfo> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// On a cache hit the stored row is returned untouched, so its texts and buttons
			// reflect install state from when it was built; only a new adapter rebuilds them.
			View rowView = viewMap.get(position);
			if (rowView == null) {
				final AppInfo appInfo;
				final CreditListView listView = new CreditListView();
				appInfo = getItem(position);
				try {
					// init normally sets both R classes first; this reflective lookup by package
					// name only runs if they are still null.
					if(layoutClass == null) layoutClass = Class.forName(ListViewActivity.this.getPackageName() + ".R$layout");
					if(idClass == null) idClass = Class.forName(ListViewActivity.this.getPackageName() + ".R$id");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				// Layout and view ids are resolved by name against the R classes found above, not
				// through compile-time constants.
				rowView = LayoutInflater.from(ListViewActivity.this).inflate(Resource
						.getResourceByName(layoutClass, "list_item_view"),null);
				listView.image_icon = (ImageView) rowView.findViewById(Resource.getResourceByName(idClass, "image_icon"));
				listView.text_name = (TextView) rowView.findViewById(Resource.getResourceByName(idClass, "text_name"));
				listView.text_content = (TextView) rowView.findViewById(Resource.getResourceByName(idClass, "text_content"));
				listView.text_install_credit = (TextView) rowView.findViewById(Resource.getResourceByName(idClass, "text_install_credit"));
				listView.btn_install = (Button) rowView.findViewById(Resource.getResourceByName(idClass, "btn_install"));
				// The open button is looked up under the id "btn_uninstall".
				listView.btn_open = (Button) rowView.findViewById(Resource.getResourceByName(idClass, "btn_uninstall"));
				
				/** obtain asynchronous transmission to load pictures,and image caching,the image cache is saved to a file */
				String path = FileManager.getInitialize().getCacheFileUrl(context, "/wall/", appInfo.getIconUrl());
				// The icon loads asynchronously; the callback sets the drawable on the icon view
				// captured in this row's holder.
				AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
		        asyncImageLoader.loadDrawable(ListViewActivity.this, appInfo.getIconUrl(), path, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						listView.image_icon.setImageDrawable(imageDrawable);
					}
		        });
		        
		        listView.text_name.setText(appInfo.getAppName());
		        listView.text_content.setText(appInfo.getAppwords());
		        // The stored flag is a string, and only the exact value "true" selects the
		        // already-installed text.
		        if(SharedPreferencesTools.getHaveInstallFlag(context,"winscredit",
						"haveinstallflag" + appInfo.getPackageName()).equals("true")){
			        listView.text_install_credit.setText("您已经安装过，再安装一遍吧");
		        }else listView.text_install_credit.setText("完成任务可以获得 " + appInfo.getCount() + WinsCredit.getWall(ListViewActivity.this));
		        
		        // Installed apps show the open button with a second-day message. Uninstalled apps
		        // show the install button, which leads to the detail screen.
		        if(appInfo.getIsInstall()){
		        	/**流程:判断第二天登陆的标识---计算两次安装间隔大于24小时---点击按钮---获得服务器结果---判断服务器结果---发送积分---标识设置成true*/
					if(SharedPreferencesTools.getSecondEnterFlag(context, "winscredit",
					"enterflag" + appInfo.getAppId()).equals("true")){
						listView.text_install_credit.setText("任务已经完成");
					}else{
						listView.text_install_credit.setText("第二天登陆可以再获得 " + appInfo.getSecondentercount()+WinsCredit.getWall(ListViewActivity.this));
					}
					listView.btn_install.setVisibility(View.GONE);
					listView.btn_open.setVisibility(View.VISIBLE);
					listView.btn_open.setBackgroundDrawable(Resource.buttonImage(ListViewActivity.this, "btn_open.png"));
					listView.btn_open.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
			        		// The install time is stored as a string of epoch milliseconds and
			        		// parsed before the elapsed time is computed.
			        		String installtime = SharedPreferencesTools.getHaveInstallTime(context,
									"winscredit","haveinstalltime" + appInfo.getPackageName());
			        		Date dt = new Date();
			        		long time = dt.getTime();
			        		long haveinstalltime = Long.parseLong(installtime);
			        		long havetime = time - haveinstalltime;
			        		// Integer division by 3600000 gives whole hours elapsed. At 23 h 59
			        		// min it gives 23 and shows the toast; at exactly 24 h it gives 24 and
			        		// proceeds.
			        		if(havetime/3600000 >= 24 ){
			        			// A finished task is not paid again; the request runs on the worker pool.
			        			if(!SharedPreferencesTools.getSecondEnterFlag(context, "winscredit",
			        					"enterflag" + appInfo.getAppId()).equals("true"))
			        			ThreadTools.getInit().setThread(new Runnable() {
			        			public void run() {
			        			try {
			        				// The request body carries the app key and this app's id.
			        				String json = AdOnJsonUtil.getSecondEnterJson(context, appKey,appInfo.getAppId()).toString();
									LogTools.i(TAG, "json > "+json);
									// A null result is retried exactly once before being treated
									// as failure, which leaves the task open.
									String result = IOUtils.instance().connectJSONServer(context, json, AdOnUrlUtil.getSecondEnter(),appKey);
									if (result == null) result = IOUtils.instance().connectJSONServer(context, json, AdOnUrlUtil.getSecondEnter(),appKey);
									if (result != null) {
										JSONObject object = new JSONObject(result);
										LogTools.i(TAG, "result > "+result);
										// A response without "count" adds 0 credits, and the task
										// is still marked done below.
										int count = object.optInt("count", 0);
										credit.addCredit(count);
					        			/**计算完成后设置成true*/
					        			SharedPreferencesTools.setSecondEnterFlag(context,"winscredit",
												"enterflag" + appInfo.getAppId(), "true");
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
			        			}
			        			});
			        			 // The app is launched on every click once 24 hours have passed,
			        			 // whether or not the credit request has finished or was already
			        			 // paid.
			        			 PackageManager packageManager = getPackageManager();
			        			 Intent        it            = new Intent();
			        			 try {
			        				 // getLaunchIntentForPackage returns null for a package with
			        				 // no launcher activity, and then nothing is started.
			        				 it = packageManager.getLaunchIntentForPackage(appInfo.getPackageName());
								} catch (Exception e) {
									Log.i(TAG, e.toString());
								}
								if (it != null) startActivity(it);
			        		}else{
			        			Toast.makeText(context, "请再过一天再打开应用吧", Toast.LENGTH_SHORT).show();
			        		}
						}
					});
		        }else{
		        	listView.btn_install.setVisibility(View.VISIBLE);
		        	listView.btn_install.setBackgroundDrawable(Resource.buttonImage(ListViewActivity.this, "btn_install.png"));
					listView.btn_open.setVisibility(View.GONE);
					listView.btn_install.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("appKey", appKey);
				            intent.setClass(ListViewActivity.this, CreditDetail.class);
				            intent.putExtra("appInfo", appInfo);
				            startActivity(intent);
						}
					});
		        }
		        // Stored by position, so later getView calls for this position return this same
		        // row.
		        viewMap.put(position,rowView);
			}
			return rowView;
		}
	}

	/**
	 * The only message code mHandler acts on; both categoryList and refreshData send it.
	 */
	private static final int GETDATA_SUCCESS = 100;

	/**
	 * R$layout and R$id classes shared by init and getView for resolving resources by name.
	 */
	Class layoutClass = null, idClass = null;
	private ProgressDialog dialog;
	private ArrayList<AppInfo> arrayList;
    private DataAdapter adapter = null;
    private String appKey;
    private Boolean flag = true;
	private ArrayList<AppInfo> dataList;
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * even when categoryList posts from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case GETDATA_SUCCESS: 
				// The progress dialog opened by getData is closed here, once the list is ready.
				if (dialog != null) dialog.cancel();
				// A new adapter over the arrayList current at handling time also discards the
				// previous row cache.
				adapter = new DataAdapter(ListViewActivity.this, 0, arrayList);
				wall_list.setAdapter(adapter);
				break;
			default: 
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// show() does not block, so init still runs while the network error dialog is up; pressing
		// its button ends the whole process.
		if(!isConnect(this)){
			new AlertDialog.Builder(this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}).show();
		}
		try {
			init();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断网络是否连接
	 */
	public static boolean isConnect(Context context) {
		// Returns true only when an active network exists, reports connected, and its state is
		// CONNECTED; any exception is logged and yields false.
		try{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED ) {
						return true;
					}
				}
			}
		}catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}
	
	/**
	 * WinsCredit must be created and initialised before getTotalCredit is read. The R classes must
	 * be loaded before setContentView and any findViewById call.
	 */
	private void init() throws ClassNotFoundException{
		appKey = getIntent().getStringExtra("appKey");
		credit = new WinsCredit(this, appKey);
		credit.init();
		
		if(layoutClass == null) layoutClass = Class.forName(ListViewActivity.this.getPackageName() + ".R$layout");
		if(idClass == null) idClass = Class.forName(ListViewActivity.this.getPackageName() + ".R$id");
		setContentView(Resource.getResourceByName(layoutClass, "wall_app_list"));
		
		returnbutton = (Button)findViewById(Resource.getResourceByName(idClass, "returnbutton"));
		Drawable returnbuttonD = Resource.buttonImage(this, "returnbutton.png");
		// Bounds are set from the drawable's minimum size before it becomes the button background.
		returnbuttonD.setBounds(0, 0, returnbuttonD.getMinimumWidth(), returnbuttonD.getMinimumHeight());
		returnbutton.setBackgroundDrawable(returnbuttonD);// 资源文件取值，图片不失真
		
		titleLayout = (RelativeLayout)findViewById(Resource.getResourceByName(idClass, "titleLayout"));
		titleLayout.setBackgroundDrawable(Resource.buttonImage(this, "appdetail.png"));// 资源文件取值，图片不失真
		
		txt_title = (TextView)findViewById(Resource.getResourceByName(idClass, "txt_title"));
		txt_title.setText("马上赚取" + WinsCredit.getWall(this));
		
		txt_total = (TextView)findViewById(Resource.getResourceByName(idClass, "txt_total"));
		img_total_icon = (ImageView)findViewById(Resource.getResourceByName(idClass, "img_total_icon"));
		img_total_icon.setBackgroundDrawable(Resource.buttonImage(this, "dou.png"));// 资源文件取值，图片不失真
		txt_total.setText(credit.getTotalCredit()+"");
		
		wall_list = (ListView)findViewById(Resource.getResourceByName(idClass, "wall_list"));
		// Tapping anywhere on a row opens the detail screen for that item, the same screen the
		// install button opens.
		wall_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, final View arg1, final int position, long arg3) {
            	AppInfo obj = (AppInfo) arg0.getItemAtPosition(position);
        		Intent intent = new Intent();
        		intent.putExtra("appKey", appKey);
				intent.setClass(ListViewActivity.this, CreditDetail.class);
				intent.putExtra("appInfo", obj);
				startActivity(intent);
            }
        });
		returnbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListViewActivity.this.finish();
			}
		});
		// The first load asks for "all", which matches the default tab index 0.
		initDrag(idClass);
		getData(mPage,"all");
	}
	
	  /**
	   * Builds the tab bar only once, guarded by drag_select being null. It styles every tab as
	   * unselected, then highlights the one at mCurrentSelect.
	   */
	  public void initDrag(Class<?> idClass) {
	        if (drag_select == null) {
	        	drag_select = (DragButton) findViewById(Resource.getResourceByName(idClass, "drag_select"));
	            LinearLayout bg = (LinearLayout) findViewById(Resource.getResourceByName(idClass, "bg"));
	            mViews = new View[3];
	            mViews[0] = findViewById(Resource.getResourceByName(idClass, "btn_time"));
	            mViews[1] = findViewById(Resource.getResourceByName(idClass, "btn_price"));
	            mViews[2] = findViewById(Resource.getResourceByName(idClass, "btn_seller"));
	            
	            drag_select.setView(bg, mViews);
	            ((Button)mViews[0]).setBackgroundDrawable(Resource.buttonImage(this, "tab.png"));// 资源文件取值，图片不失真
	            ((Button)mViews[1]).setBackgroundDrawable(Resource.buttonImage(this, "tab.png"));// 资源文件取值，图片不失真
	            ((Button)mViews[2]).setBackgroundDrawable(Resource.buttonImage(this, "tab.png"));// 资源文件取值，图片不失真
	            ((Button)mViews[0]).setTextColor(Color.BLACK);
	            ((Button)mViews[1]).setTextColor(Color.BLACK);
	            ((Button)mViews[2]).setTextColor(Color.BLACK);
	            ((Button)mViews[mCurrentSelect]).setTextColor(Color.rgb(107, 178, 1));
	            ((Button) mViews[mCurrentSelect]).setBackgroundDrawable(Resource.buttonImage(this,"tab_hover.png"));
	            drag_select.setClickListener(new DragButton.ClickListener() {
	                public void onClick(int current) {
	                    // Tapping the tab that is already selected does nothing.
	                    if (mCurrentSelect != current) {
	                        ((Button) mViews[mCurrentSelect]).setTextColor(Color.BLACK);
	                        ((Button) mViews[mCurrentSelect]).setBackgroundDrawable(Resource.buttonImage(ListViewActivity.this,"tab.png"));
	                        mCurrentSelect = current;
	                        ((Button) mViews[mCurrentSelect]).setTextColor(Color.rgb(107, 178, 1));
	                        ((Button) mViews[mCurrentSelect]).setBackgroundDrawable(Resource.buttonImage(ListViewActivity.this,"tab_hover.png"));
	                        mPage = 1;
	                        switch(mCurrentSelect){
	                        case 0:
	                        	// Once dataList holds entries, switching tabs filters it locally
	                        	// without a new request. For example, after an "all" load of 10
	                        	// apps, tab 1 keeps those whose wall type is "game". A new fetch
	                        	// happens only while dataList is empty.
	                        	if(dataList != null && dataList.size() > 0){
	                        		categoryList("all");
	                        	}else getData(mPage,"all");
	                        	break;
	                        case 1:
	                        	if(dataList != null && dataList.size() > 0){
	                        		categoryList("game");
	                        	}else getData(mPage,"game");
	                        	break;
	                        case 2:
	                        	if(dataList != null && dataList.size() > 0){
	                        		categoryList("apply");
	                        	}else getData(mPage,"apply");
	                        	break;
	                        }
	                    }
	                }
	            });
	        }
	    }

	  private void getData(final int pageNum,final String type){
		    // Any earlier progress dialog is cancelled so only one is showing.
		    if (dialog != null) dialog.cancel();
		    dialog = ProgressDialog.show(this, "提示", "正在获取数据...");
		    ThreadTools.getInit().setThread(new Runnable() {
		    	public void run() {
		    		// dataList is reused and cleared first. If both requests return null or the
		    		// JSON fails to parse, it stays empty and an empty list is posted.
		    		if (dataList == null) dataList = new ArrayList<AppInfo>();
		    		dataList.clear();
		        	JSONArray array;
		        	int size = 0;
		        	AppInfo appInfo;
		        	try {
		        		String json = AdOnJsonUtil.getIntegralWall(ListViewActivity.this, appKey,type).toString();
		        		LogTools.i(TAG, "json > "+json);
		        		String result = IOUtils.instance().connectJSONServer(ListViewActivity.this, json, AdOnUrlUtil.getIntegralWall(),appKey);
		        		LogTools.i(TAG, "result > "+result);
						if (result == null) {
							// A null result is retried once with the same request before being
							// treated as no data.
							result = IOUtils.instance().connectJSONServer(ListViewActivity.this, json,AdOnUrlUtil.getIntegralWall(),appKey);
						}
						if(result != null){
							array = new JSONArray(result);
							size = array.length();
							for (int i = 0; i < size; i++) {
								appInfo = new AppInfo(ListViewActivity.this, array.getJSONObject(i));
								dataList.add(appInfo);
							}
						}
		        	} catch (JSONException e) {
		        		e.printStackTrace();
		        	}
		        	// Runs on the worker thread; categoryList touches no views and leaves the
		        	// redraw to mHandler.
		        	categoryList(type);
		        	isStartGetData = false;
		    	}
		    });
	  }
	  
	  /**
	   * Builds arrayList from dataList for "all", "game" or "apply", matched against each app's
	   * wall type. Any other type yields an empty list. The list is sorted with Sort, then the
	   * redraw is posted.
	   */
	  private void categoryList(String type) {
		// A new list each time, so the adapter on screen keeps its own until the handler replaces it.
		arrayList = new ArrayList<AppInfo>();
		if(type.equals("all")){
			for(AppInfo app : dataList){
				arrayList.add(app);
			}
		}else if (type.equals("game")) {
			for(AppInfo app : dataList){
				if (app.getWallType().equals("game")) {
					arrayList.add(app);
				}
			}
		}else if (type.equals("apply")) {
			for(AppInfo app : dataList){
				if (app.getWallType().equals("apply")) {
					arrayList.add(app);
				}
			}
		}
		Collections.sort(arrayList, new Sort());
		mHandler.sendEmptyMessage(GETDATA_SUCCESS);
	}
		  
	  private void refreshData() {
		// Before the first load, arrayList is null and nothing happens.
		if (arrayList != null) {
			if(txt_total != null)txt_total.setText(credit.getTotalCredit()+"");
			for (final AppInfo app : arrayList) {
				// Each app's install state is re-read from the package manager so rows can switch
				// between install and open.
				app.setIsInstall(PackageInfoManager.getInitialize().getIsInstall(this, app.getPackageName()));
			}
			Collections.sort(arrayList, new Sort());
			mHandler.sendEmptyMessage(GETDATA_SUCCESS);
		}
	}
	  
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the user comes back, for example from the detail screen or a launched app, so
		// the total and buttons reflect installs made meanwhile.
		refreshData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// credit is checked for null because onCreate catches init's exception, so init may not
		// have reached the point where credit is set.
		if (credit != null) credit.destroy();
	}
	
}

/*
 * Downloads an update package in the background, shows its progress in a notification, and then
 * hands the finished file to the system package installer. onStartCommand reads the package name
 * and URL from the starting intent, prepares the target file and a notification with a custom
 * progress view, and starts updateRunnable on a new thread. That thread streams the file and posts
 * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to updateHandler, which sets the final notification state and
 * stops the service three seconds later. Two static helpers separately read the installed version
 * name and fetch a version text from the server.
 */
package com.tellaza.caicai;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class UpdateService extends Service {
    public static final String HTTP_URL="http://update.example/",HTTP_URL_FILE=HTTP_URL+ "file/"
                                       ;
    /**
     * Static flag that other code can read; it is set true while progress is being reported and
     * back to false on completion, on failure or on a not-found response.
     */
    public static boolean isdownSuc=false;
    public static String checkUrl= HTTP_URL_FILE+"updateword_caicai_1.0.4.txt";
    /**
     * Both updateFile and the file opened on completion resolve to ROOT_FILE/apkname, so the
     * installer is pointed at the file that was just written.
     */
    public static final String ROOT_FILE= Environment.getExternalStorageDirectory()+ "/GuessWord";
    /**
     * Message codes that the download thread sends to updateHandler.
     */
    private final static int DOWNLOAD_COMPLETE = 0; // 下载完成
    private final static int DOWNLOAD_FAIL = 1;
    private String apkname = ""; // 此版本名称
    private File updateDir = null; // 文件存放路径
    private File updateFile = null; // 下载完放后File
    private NotificationManager upNotificationManager = null; // 通知管理器
    private Notification notification = null; // Notification
    private Intent intent = null; // 点击跳转的intent
    private PendingIntent pendingIntent = null;
    public String downloadUrl = ""; // 服务器路径
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("updataService", "onStartCommand");
        // A null intent means the system restarted the service without the original extras, so
        // there is nothing to download, and START_NOT_STICKY keeps it from being restarted again.
        if (intent == null) return START_NOT_STICKY; // 被系统重启时没有下载信息
        // 从Intent当中根据key取得value
        apkname = intent.getStringExtra("apkname");
        downloadUrl = intent.getStringExtra("url");
        // 创建文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            updateDir = new File(ROOT_FILE);
            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }
            updateFile = new File(updateDir.getPath(), "/" + apkname);
        }
        // 获取通知管理器
        upNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建通知对象，设置图标(ic_launcher)、概要(开始下载)、发生时间(系统当前时间)
        notification = new Notification(R.drawable.ic_launcher, "开始下载", System.currentTimeMillis());
        // 创建一个启动Activity的Intent
        this.intent = new Intent(this, GuessWordActivity.class);
        pendingIntent = PendingIntent.getActivity(this, 0, this.intent, 0); // 点击后启动GuessWordActivity
        // 创建一个与Notification关联的View对象
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        notification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false); // 设置进度条(progressBar控件的ID,最大数值，当前进度，是否使用模糊进度条)
        notification.contentView.setTextViewText(R.id.tv1,"正在下载"); // 设置文字(显示百分比等...)
        notification.contentIntent = pendingIntent;
        // Notification id 0 is reused by every progress update, by the final status and by the
        // cancel in onDestroy, so each one replaces the same entry.
        upNotificationManager.notify(0, notification);
        // 开启一个新的线程去下载APK
        new Thread(new updateRunnable()).start();
        // Returns the default start mode from Service; a restart with a null intent is already
        // handled by the check above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Because the download ends with a delayed stopService, this cancel also removes the
        // completion or failure notice.
        upNotificationManager.cancel(0);
        super.onDestroy();
    }

    // 在Handler中处理消息队列,这是主线程
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    // 点击安装
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // From here on, tapping the notification opens the installer for updateFile
                    // instead of GuessWordActivity.
                    pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
                    notification.defaults = Notification.DEFAULT_SOUND;// 设置为默认的声音
                    notification.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
                    notification.contentView.setTextViewText(R.id.tv1, "下载完成");
                    notification.contentIntent = pendingIntent;
                    upNotificationManager.notify(0, notification);
                    final File file=new File(ROOT_FILE+"/"+apkname);
                    isdownSuc=false;
                    open(file);
                    // The stop is delayed by 3000 ms so the final notification state is visible
                    // briefly before onDestroy cancels it.
                    updateHandler.postDelayed(new Runnable(){
                                                  @Override
                                                  public void run() {
                                                      stopService(new Intent(UpdateService.this,UpdateService.class));
                                                  }
                                              },3000);
                    break;
                case DOWNLOAD_FAIL:
                    // 下载失败
                    notification.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
                    notification.contentView.setTextViewText(R.id.tv1, "下载失败");
                    upNotificationManager.notify(0, notification);
                    isdownSuc = false;
                    updateHandler.postDelayed(new Runnable(){
                                                  @Override
                                                  public void run() {
                                                      stopService(new Intent(UpdateService.this,UpdateService.class));
                                                  }
                                              },3000);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    // 下载线程
    private class updateRunnable implements Runnable {
        public void run() {
            // Any positive byte count is treated as success; a read that breaks with an
            // IOException returns 0 and so leads to DOWNLOAD_FAIL.
            long downloaded = downloadUpdateFile(updateFile, downloadUrl);
            if (downloaded > 0) {
                // 下载成功
                updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
            } else {
                // 下载失败
                updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
        }
        //这里是下载的具体方法
        private long downloadUpdateFile(File file, String downloadUrl) {
            int updateTotalSize = 0; //获取下载文件的总长度
            int downloadSize = 0;
            long byteSum = 0;
            int percent = 0;
            HttpURLConnection httpURLConnection = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(downloadUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                if (downloadSize > 0) {
                    httpURLConnection.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");
                }
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(20000);
                // getContentLength returns -1 when the server sends no length, and the fixed
                // fallback keeps the later percentage division from dividing by zero or going
                // negative.
                updateTotalSize = httpURLConnection.getContentLength();
                if (updateTotalSize<= 0) {
                    updateTotalSize = 3754869;
                }
                // Only a 404 is turned into an exception here; other error statuses make
                // getInputStream throw an IOException instead. In both cases no bytes have been
                // read yet, so the method returns 0.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    isdownSuc=false;
                    throw new Exception("fail!");
                }
                is = httpURLConnection.getInputStream();
                // Opening with append set to false truncates any earlier file with the same name.
                fos = new FileOutputStream(file, false);
                byte[] buffer = new byte[1024];
                int byteread = 0;
                while ((byteread = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, byteread);
                    byteSum += byteread;
                    // percent is a throttle threshold, not the displayed value. The first chunk
                    // always reports, and after that an update happens only when the real
                    // percentage exceeds percent by more than 8, with percent rising by 8 each
                    // time. With a total of 100000 bytes, the first 1024-byte chunk shows 1% and
                    // sets percent to 8, the next update comes at 17% (17 minus 8 is greater than
                    // 8) and sets percent to 16, and the one after that comes at 25%. The 100L
                    // keeps the multiplication in long.
                    if (percent == 0 || (byteSum * 100L / updateTotalSize) - 8 > percent) {
                        percent += 8;
                        notification.contentView.setProgressBar(R.id.progressBar1, 100, (int) (byteSum * 100 / updateTotalSize), false);
                        notification.contentView.setTextViewText(R.id.tv1, "正在下载：" + (int) (byteSum * 100 / updateTotalSize) + "%");
                        upNotificationManager.notify(0, notification);
                        isdownSuc=true;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                byteSum = 0; // 下载中断，不完整的安装包不算成功
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return byteSum;
        }
    }

    /**
     * Launches the installer immediately. FLAG_ACTIVITY_NEW_TASK is required because the activity
     * is started from a Service context rather than from an Activity.
     */
    private void open(File file){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
    /**
     * 检测版本信息
     */
    public static String checkVersion(Context mContext,String packName){
        String version ="";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(packName, 0);
             version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * Fetches the text at checkUrl on the calling thread, reads it one byte at a time into a
     * growing buffer and decodes it as GBK. Any failure, including a connect timeout after 15
     * seconds, yields an empty string.
     */
    public static String checkNetVersion(){
        try {
            URL updateUrl = new URL(checkUrl);
            HttpURLConnection conn = (HttpURLConnection) updateUrl.openConnection();
            conn.setConnectTimeout(15000);
            InputStream inStream = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(inStream);
            ByteArrayBuffer baf = new ByteArrayBuffer(100);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            return new String(baf.toByteArray(),"GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

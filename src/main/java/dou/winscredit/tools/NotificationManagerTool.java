/*
 * Builds and posts download notifications through one Notification object that is reused.
 * setNotification fills the standard layout with a title, a body and a PendingIntent, then tries
 * to put the app's icon into that layout's image view. The first call with a URL shows the host
 * application's own icon and starts an asynchronous image load. Later calls use the loaded bitmap
 * once it has arrived. getInitialize hands out one shared instance, although the constructor is
 * public as well.
 */
package dou.winscredit.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 通知管理器
 */
public class NotificationManagerTool {

    private final String TAG = "NotificationManagerTool";
    private Context context;
    private NotificationManager manager = null;
    /**
     * Shared by every notification id, so each call overwrites the fields set by the previous
     * call.
     */
    private Notification notification = null;
    /**
     * Set to true at the first icon load and never reset, so at most one load starts per instance.
     * The resulting bitmap is reused for every id.
     */
    private boolean isDownload = false;
    private Bitmap bitmap;// remoteview样式bitmap

    private static NotificationManagerTool tool;

    public NotificationManagerTool(Context context) {
        this.context = context;
        if (manager == null) {
            manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    public static NotificationManagerTool getInitialize(Context context){
        // The first context passed is kept, and contexts passed in later calls are ignored.
        if(tool==null){
            tool=new NotificationManagerTool(context);
        }
        return tool;
    }

    /**
     * 通知管理器
     * @param id 每个应用的id
     * @param url 图标url
     * @param appName 应用名称
     * @param body 显示信息
     * @param intent 启动的意图
     * @param flag 标志 1 进行中，其他 完成
     */
    public void setNotification(int id, String url, String appName,
                                String body, Intent intent, int flag) {
        if (notification == null) {
            notification = new Notification();
        }
        ApplicationInfo info = context.getApplicationInfo();
        notification.icon = android.R.drawable.ic_menu_share;
        notification.tickerText = "正在下载";

        PendingIntent pIntent = null;
        // Flag 1 makes the notification ongoing; any other value makes it cancel itself when
        // tapped. Both branches build the PendingIntent with request code 0.
        if (flag == 1) {
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            pIntent = PendingIntent.getActivity(context, 0, intent,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            pIntent = PendingIntent.getActivity(context, 0, intent,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Fills contentView with the standard layout, which is then searched for its image view.
        notification.setLatestEventInfo(context, appName, body, pIntent);
        // 设置notification信息
        if (url != null && url.length() > 0 && notification != null) {
            // A copy of the layout is inflated only to find the image view's id. The icon is then
            // set on contentView through that id.
            View notificationView = View.inflate(context, notification.contentView.getLayoutId(), null);
            // 获取图标
            ImageView imageView = getImageView(notificationView);
            if (bitmap == null && !isDownload) {
                isDownload = true;
                // 设置应用原始图标
                Bitmap icon = BitmapFactory.decodeResource(
                        context.getResources(), info.icon);
                notification.contentView.setImageViewBitmap(
                        imageView.getId(), icon);
                AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();
                imageLoader.loadDrawable(context, url,
                        FileManager.getInitialize().getCacheFileUrl(context, "/wall/", url), new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(
                            Drawable drawable,
                            String urlString) {
                        if (drawable != null) {
                            // The loaded drawable is treated as a BitmapDrawable. It only affects
                            // later calls; the notification that is already posted is not updated
                            // here.
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        }
                    }
                });
            } else if (bitmap != null) {
                notification.contentView.setImageViewBitmap(
                        imageView.getId(), bitmap);
            }
        }

        // If the constructor's lookup returned null, the lookup is repeated before notify.
        if (manager == null) {
            manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        manager.notify(id, notification);
    }

    public void clearNotification(int id) {
        // The id must match the one passed to setNotification; DownloadThread uses the app id for
        // both.
        manager.cancel(id);
    }

    // 根据notification中的layout，解析图标布局
    private ImageView getImageView(View view) {
        // Searches depth-first from the last child to the first, so it returns the last ImageView
        // in layout order. A view that is not a group matches only if it is itself an ImageView.
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            for (int i = count; i > 0; i--) {
                View v = getImageView(((ViewGroup) view).getChildAt(i - 1));
                if (v != null) {
                    return (ImageView) v;
                }
            }
            return null;
        } else {
            return (view instanceof ImageView ? (ImageView) view : null);
        }
    }
}

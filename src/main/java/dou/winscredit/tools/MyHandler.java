/*
 * Handler subclass whose handleMessage treats every message code alike and hands it to the base
 * Handler. sendEmptyMsg and sendMsg simply post to this handler's own queue.
 */
package dou.winscredit.tools;

import android.os.Handler;
import android.os.Message;

/**
 * 自定义的Handler
 */
public class MyHandler extends Handler {

    private NotificationManagerTool tool;

    public MyHandler(NotificationManagerTool tool) {
        this.tool = tool;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    public void sendEmptyMsg(int code) {
        this.sendEmptyMessage(code);
    }

    public void sendMsg(Message msg) {
        this.sendMessage(msg);
    }
}

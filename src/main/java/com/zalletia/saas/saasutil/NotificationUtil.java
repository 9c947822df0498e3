package com.zalletia.saas.saasutil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.ChatActivity;
import com.zalletia.saas.activity.MailChatMessageActivity;
import com.zalletia.saas.activity.PashoAMessageActivity;
import com.zalletia.saas.app.SaaSApplication;

/**
 * Shows chat notifications, passing the data through a Handler so the builder always runs on the
 * thread that created the handler.
 */
public class NotificationUtil {
  /**
   * Created on first use from the application context; later calls return the same manager.
   */
  public static NotificationManager mNotificationManager = null;

  public static NotificationManager getmNotificationManager() {
    if (mNotificationManager == null) {
      mNotificationManager = (NotificationManager) SaaSApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
    return mNotificationManager;
  }

  /**
   * When more than one message is unread, the title gets the count appended, for example "Alice"
   * with 3 unread becomes "Alice(3条新消息)".
   */
  public static void showNotification(String title, String text, int unreadnumber, String groupid, int type) {
    Message message = new Message();
    message.what = 1;
    Bundle bundle = new Bundle();
    if(unreadnumber>1)
      title += "("+unreadnumber+"条新消息)";
    bundle.putString("title", title);
    bundle.putString("text", text);
    bundle.putString("groupid", groupid);
    bundle.putInt("type", type);
    message.setData(bundle);
    handler.sendMessage(message);
  }

  /**
   * Created when the class loads, so it is bound to the looper of the thread that first touches
   * NotificationUtil.
   */
  final static Handler handler = new Handler() {
    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        Log.i("text", "msg=========" + msg);
        String title = msg.getData().getString("title");
        String text = msg.getData().getString("text");
        String groupid = msg.getData().getString("groupid");
        int type = msg.getData().getInt("type", 0);
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        Context context = SaaSApplication.getInstance().getContext();
        Notification.Builder nbuilder = new Notification.Builder(context);
        Intent intent = null;
        // Types 1 and 2 open the chat screen; type 3 picks a screen from the third "_"-separated
        // part of the group id; any other type gets an empty intent.
        if (type == 1 || type == 2) {
          intent = new Intent(SaaSApplication.getInstance().getContext(), ChatActivity.class);
        } else if (type == 3) {
          String[] groups = groupid.split("_");
          // With type 3, if the group id has fewer than three parts or a third part that matches
          // neither branch, the intent stays null, and putExtra below throws.
          if (groups.length > 2) {
            //邮件
            if (groups[2].equals("1117620000001")) {
              intent = new Intent(SaaSApplication.getInstance().getContext(), MailChatMessageActivity.class);
              intent.putExtra("groupid", groupid);
            }
            //群发
            if (groups[2].equals("1117400000001")) {
              intent = new Intent(SaaSApplication.getInstance().getContext(), PashoAMessageActivity.class);
              intent.putExtra("groupid", groupid);
            }
          }
        } else {
          intent = new Intent();
        }
        intent.putExtra("groupid", groupid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so its extras are
        // replaced by the newest message.
        PendingIntent contentIntent = PendingIntent.getActivity(SaaSApplication.getInstance().getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        nbuilder.setContentIntent(contentIntent).setSmallIcon(icon).setWhen(when)
                .setAutoCancel(true).setContentTitle(title).setContentText(text);
        Notification notification = nbuilder.getNotification();
        // Id 0 is always used, so each new notification replaces the one shown before and only the
        // latest is visible.
        NotificationUtil.getmNotificationManager().notify(0, notification);
      }
    }
  };
}

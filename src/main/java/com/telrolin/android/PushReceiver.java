package com.telrolin.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.telrolin.android.activities.Main;

/**
 * Receives the push service's broadcasts. REGISTRATION stores its registration_id as "push_token",
 * which Featured sends to the server. RECEIVE posts a notification showing the message; its tap
 * opens Main with push_details. A message carries the extras "clientid" (a client id, or "CORP"
 * for a message from the company), "title" and "message".
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			// An error reply carries no registration_id; storing null removes the token.
			context.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("push_token", intent.getStringExtra("registration_id")).commit();
		}
		else if("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			String[] push_details = {intent.getStringExtra("clientid"), intent.getStringExtra("title"), intent.getStringExtra("message")};
			Intent open = new Intent(context, Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			open.putExtra("push_details", push_details);

			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
			view.setTextViewText(R.id.notification_body, push_details[2]);
			Notification notification = new Notification(R.drawable.ic_launcher, push_details[1], System.currentTimeMillis());
			notification.contentView = view;
			notification.contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
		}
	}
}

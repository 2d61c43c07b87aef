/*
 * Posts and cancels two kinds of notification, new text message and missed calls, each under its
 * own fixed id. Because a repeated notify with the same id replaces what is shown, there is at
 * most one notification of each kind. Both post on one channel, which createChannel builds on API
 * 26 and above before each post. The missed-call title takes its count from the app's missed-calls
 * tracker at the moment of posting. cancelMessageNotifications clears both ids, while the other
 * cancel methods clear one each.
 */
package kr.dorretix.util.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import kr.dorretix.App;
import kr.dorretix.R;

public class NotificationsHandler {

	private static final int MESSAGE_NOTIFICATION_ID = 1111111;
	private static final int MISSED_CALLS_NOTIFICATION_ID = 3333333;
	private static NotificationChannel channel;
	public static final String CHANNEL_ID = "diary";

	private Context context;
	private NotificationManager manager;

	public NotificationsHandler(Context context, NotificationManager manager) {
		this.context = context;
		this.manager = manager;
	}

	/**
	 * 메세지 왔을때 알람 주려고..
	 **/
	public void notifyTextMessage(Intent intent) {
		createChannel();
		final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent that already
		// exists take this intent's extras.
		Notification build = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_message_white)
				.setContentTitle(context.getString(R.string.new_message))
				.setContentText(context.getString(R.string.you_have_new_message))
				.setSound(soundUri)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();

		manager.notify(MESSAGE_NOTIFICATION_ID, build);
	}

	public void cancelTextNotification(){
		manager.cancel(MESSAGE_NOTIFICATION_ID);
	}
	/**
	 * Clears the message and the missed-call notification together.
	 */
	public void cancelMessageNotifications() {
		manager.cancel(MESSAGE_NOTIFICATION_ID);
		manager.cancel(MISSED_CALLS_NOTIFICATION_ID);
	}

	/**
	 * 부재중 전화 왔을때 알림뜨게 할려고..
	 **/
	public void notifyMissedCall(Intent intent){
		createChannel();
		// Read at post time, so the title shows the count as of the latest call.
		int missedCallsCount = App.getApp().getMissedCallsUtils().getMissedCallsCount();
		Notification build = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_incoming_missed_call)
				.setContentTitle(String.format(context.getString(R.string.missed_calls), missedCallsCount))
				.setContentText(context.getString(R.string.you_have_a_missed_calls))
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();

		manager.notify(MISSED_CALLS_NOTIFICATION_ID, build);
	}

	public void cancelMissedCallNotification(){
		manager.cancel(MISSED_CALLS_NOTIFICATION_ID);
	}

	/**
	 * The static channel field makes this run at most once per process. It is assigned before the
	 * system-service lookup, so later calls skip creation even if that lookup returned null.
	 */
	public static void createChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			if (channel == null) {

				channel = new NotificationChannel(CHANNEL_ID, App.getApp().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
				NotificationManager notificationManager = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) {

					notificationManager.createNotificationChannel(channel);
				}
			}
		}
	}
}

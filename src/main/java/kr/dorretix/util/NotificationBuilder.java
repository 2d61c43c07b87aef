/*
 * Builds the ongoing status notification for a service, showing the registration state and full
 * login of the app's first two accounts. Tapping it opens the given intent, or the main screen in
 * a fresh task when none is given. The notification channel is created before the builder uses its
 * id, and the result cannot be swiped away or cleared.
 */
package kr.dorretix.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.model.Account;
import kr.dorretix.model.RegStatus;
import kr.dorretix.util.managers.NotificationsHandler;

public class NotificationBuilder {

    public static Notification build(Service service, Intent intentFromStartingNotification) {
        RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.notification_status);
        ArrayList<Account> accounts = App.getApp().getAccounts();
        // With no accounts the first row keeps the layout's own content.
        if (accounts.size() > 0) {
            Account acc = accounts.get(0);
            contentView.setImageViewResource(R.id.iv_status_1, getStatusResource(acc));
            contentView.setTextViewText(R.id.tv_acc_1, acc.getFullLogin());
        }
        // The second row is hidden unless a second account exists; accounts beyond two are not
        // shown.
        if (accounts.size() > 1) {
            contentView.setViewVisibility(R.id.iv_status_2, View.VISIBLE);
            contentView.setViewVisibility(R.id.tv_acc_2, View.VISIBLE);
            Account acc = accounts.get(1);
            contentView.setImageViewResource(R.id.iv_status_2, getStatusResource(acc));
            contentView.setTextViewText(R.id.tv_acc_2, acc.getFullLogin());
        } else {
            contentView.setViewVisibility(R.id.iv_status_2, View.GONE);
            contentView.setViewVisibility(R.id.tv_acc_2, View.GONE);
        }

        if (intentFromStartingNotification == null) {
            intentFromStartingNotification = new Intent(service, MainActivity.class);
            intentFromStartingNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentFromStartingNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentFromStartingNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the extras
        // of the intent passed now take effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intentFromStartingNotification, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationsHandler.createChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, NotificationsHandler.CHANNEL_ID);

        builder.setSmallIcon(R.drawable.ic_answer_to_call);
        builder.setContent(contentView);
        builder.setOngoing(true);
        // Re-posting the notification with new statuses updates it without alerting the user
        // again.
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private static int getStatusResource(Account account) {
        // Only REGISTERED gives green; any other status shows red.
        if (account.getStatus().getStatus() == RegStatus.REGISTERED) {
            return R.drawable.bg_indicator_green;
        } else {
            return R.drawable.bg_indicator_red;
        }
    }
}

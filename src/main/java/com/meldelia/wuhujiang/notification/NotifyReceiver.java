/*
 * Turns an alarm broadcast into a posted local notification. The key, title and content extras
 * fill both a custom RemoteViews layout and the plain notification text, and a tap reopens
 * MainActivity. The channel is created on every broadcast before posting. The key serves as both
 * the PendingIntent request code and the notification id.
 */
package com.meldelia.wuhujiang.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.meldelia.wuhujiang.R;
import com.meldelia.wuhujiang.youai.MainActivity;

/**
 * Posts the local notification an alarm from MainActivity.createAlarmIntent carries (extras key,
 * title, content); tapping it opens the game.
 */
public class NotifyReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "wuhujiang";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key defaults to 0, so all such alarms share one notification slot and one
        // PendingIntent request code.
        int key = intent.getIntExtra("key", 0);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists updates that channel rather than
        // adding another, so doing this on every alarm keeps one channel whose display name
        // follows the latest title.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
        views.setImageViewResource(R.id.imageView, R.drawable.icon);
        views.setTextViewText(R.id.textView1, title);
        views.setTextViewText(R.id.textView2, content);

        Intent open = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses the
        // game activity when it is already on top instead of stacking a second one.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the key as the request code keeps each alarm's PendingIntent distinct;
        // FLAG_IMMUTABLE stops whoever fires it from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, key, open, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setCustomContentView(views)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // One notification per alarm id, so alarms that fire close together do not replace each other.
        manager.notify(key, notification);
    }
}

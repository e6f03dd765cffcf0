/*
 * Started service that keeps the app in the foreground with a notification. onCreate registers a
 * MessageReceiver for the "message_receiver" action. It then sends that broadcast once, so the
 * receiver checks the lock screen right away, and then calls startForeground. The notification
 * opens RunningActivity when tapped. onDestroy undoes both steps: it unregisters the receiver and
 * removes the foreground notification.
 */
package com.brivoro.unirun.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.brivoro.unirun.R;
import com.brivoro.unirun.receiver.MessageReceiver;
import com.brivoro.unirun.ui.activity.running.RunningActivity;

public class NotificationService extends Service {

    private MessageReceiver mMessageReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMessageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_receiver");
        // The receiver is registered before the broadcast below is sent, so this instance's
        // receiver can get that broadcast.
        registerReceiver(mMessageReceiver, intentFilter);
        Intent intent = new Intent();
        intent.setAction("message_receiver");
        sendBroadcast(intent);
        startForeground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; calling this for a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mMessageReceiver);
        stopForeground(true);
    }

    private void startForeground() {
        Notification notification;
        Intent activityIntent = new Intent(this, RunningActivity.class);
        // SINGLE_TOP reuses a RunningActivity already at the top of its task instead of stacking a
        // new one.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent with request code 0 take this
        // intent's extras instead of keeping its old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android O on, a notification must name a channel; creating a channel whose id
        // already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "ANDROID_VOCAL_VERIFY_CHANNEL";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "com.brivoro.unirun.running", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(this).setChannelId(CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.run_notification_verify))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon))
                    .setContentIntent(pendingIntent).build();
        } else {
            // Before O there are no channels, so the same notification is built without a channel
            // id.
            notification = new Notification.Builder(this).
                    setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.run_notification_verify))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_icon))
                    .setContentIntent(pendingIntent).build();
        }
        // startForeground needs a non-zero notification id; 110 is reused for this notification
        // each time the service is created.
        startForeground(110, notification);
    }

}

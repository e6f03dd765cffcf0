/*
 * Wraps a Context to build notifications for the running screen. Constructing it registers the
 * notification channel on Android 8.0 and later. getAndroidChannelNotification then returns a
 * builder bound to that channel, and tapping the notification brings up RunningActivity. The
 * builder is returned unbuilt, so the caller builds and posts it.
 */
package com.brivoro.unirun.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.brivoro.unirun.R;
import com.brivoro.unirun.ui.activity.running.RunningActivity;

/**
 * Builds the running notification on the O+ channel; a tap opens RunningActivity.
 */
public class NotificationUtils extends ContextWrapper {

    /**
     * Used by both createChannel and the builder; on Android 8.0+, a notification naming an
     * unregistered channel is not shown.
     */
    public static final String ANDROID_CHANNEL_ID = "ANDROID_RUNNING_CHANNEL";

    public NotificationUtils(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // Low importance shows the notification without sound. Registering a channel that already
        // exists keeps its earlier importance, so repeated construction only re-registers the same
        // channel.
        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID,
                "com.brivoro.unirun.running", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getAndroidChannelNotification(String title, String body) {
        Intent intent = new Intent(this, RunningActivity.class);
        // NEW_TASK allows the start from outside an activity, and SINGLE_TOP reuses
        // RunningActivity when it is already on top instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // updating it in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
    }
}

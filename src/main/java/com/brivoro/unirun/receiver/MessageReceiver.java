/*
 * Opens MessageActivity when a broadcast with action "message_receiver" arrives while the keyguard
 * is locked; in every other case it does nothing.
 */
package com.brivoro.unirun.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivoro.unirun.ui.MessageActivity;

import java.util.Objects;

public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Objects.equals also handles an intent with a null action, which simply fails the check.
        if (Objects.equals(intent.getAction(), "message_receiver")) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean lockScreen = km.isKeyguardLocked();
            if (lockScreen) {
                Intent messageIntent = new Intent(context, MessageActivity.class);
                // NEW_TASK is needed because the receiver's context is not an Activity.
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(messageIntent);
            }
        }
    }

}

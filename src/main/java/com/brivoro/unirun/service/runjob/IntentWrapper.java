package com.brivoro.unirun.service.runjob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen the user is sent to so the run keeps recording in the background.
 */
public class IntentWrapper {

    protected Intent intent;

    protected IntentWrapper(Intent intent) {
        this.intent = intent;
    }

    protected void startActivitySafely(Activity a) {
        try {
            a.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks, with the reason given, to exempt the app from battery optimization when it is not yet;
     * returns the screens offered.
     */
    public static List<IntentWrapper> whiteListMatters(final Activity a, String reason) {
        List<IntentWrapper> showed = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return showed;
        }
        PowerManager pm = (PowerManager) a.getSystemService(Activity.POWER_SERVICE);
        if (pm == null || pm.isIgnoringBatteryOptimizations(a.getPackageName())) {
            return showed;
        }
        final IntentWrapper wrapper = new IntentWrapper(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + a.getPackageName())));
        showed.add(wrapper);
        new AlertDialog.Builder(a)
                .setCancelable(false)
                .setMessage(reason + "需要加入电池优化白名单。")
                .setPositiveButton("确定", (dialog, which) -> wrapper.startActivitySafely(a))
                .show();
        return showed;
    }

    /**
     * Sends the user to the home screen instead of closing the activity.
     */
    public static void onBackPressed(Activity a) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        a.startActivity(launcherIntent);
    }
}

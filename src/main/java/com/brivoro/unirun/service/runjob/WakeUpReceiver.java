/*
 * Broadcast receiver that keeps DaemonEnv's service running, started from any broadcast it
 * receives once DaemonEnv is initialized. The cancel action is handled first: it calls
 * WatchDogService.cancelJobAlarmSub and returns without restarting anything. While the
 * "sp_start_run_status" preference is true, screen-on or user-present finishes ScreenManager's
 * activity. Screen-off starts that activity, but only if the app's process is not in the
 * foreground. The nested WakeUpAutoStartReceiver only restarts the service.
 */
package com.brivoro.unirun.service.runjob;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivoro.unirun.UnirunApplication;
import com.brivoro.unirun.ui.activity.ScreenManager;

import java.util.List;

public class WakeUpReceiver extends BroadcastReceiver {

    // 当前app是否后台
    private boolean isApplicationInBackground(Context context) {
        // 获取activity管理器
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取运行中的 app 进程列表
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 遍历进程列表
        for (ActivityManager.RunningAppProcessInfo info : appProcessInfos) {
            // 进程名
            String processName = info.processName;
            // 找到当前 app 的进程
            if (TextUtils.equals(processName, context.getPackageName())) {
                // 当前进程不是前台进程
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If no process matches the package name, the app is treated as not in the background.
        return false;
    }

    /**
     * Action handled first in onReceive; it is checked before the initialization check, so it
     * works even before DaemonEnv is set up.
     */
    public static final String ACTION_CANCEL_JOB_ALARM_SUB = "unirun.intent.action.CANCEL_JOB_ALARM_SUB";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (ACTION_CANCEL_JOB_ALARM_SUB.equals(intent.getAction())) {
                WatchDogService.cancelJobAlarmSub();
                return;
            }
        }
        if (!DaemonEnv.sInitialized) {
            return;
        }
        // Reads the "rundata" preferences through the application instance rather than the context
        // passed to onReceive.
        SharedPreferences sharedPreferences=UnirunApplication.Companion.instance().getSharedPreferences("rundata", Context.MODE_PRIVATE);
        boolean status=sharedPreferences.getBoolean("sp_start_run_status",false);
        if (status) {
            if (intent != null) {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    //开屏
                    ScreenManager.Companion.getInstance(context).finishActivity();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    //锁屏
                    if (isApplicationInBackground(context)) {
                        // A background check comes first, so the screen-off activity is not
                        // launched over the app's own foreground UI.
                        ScreenManager.Companion.getInstance(context).startActivity();
                    }
                }
            }
        }
        // Reached for every action except the cancel action, whether or not a run is in progress.
        DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);

    }


    /**
     * Restarts the service and does nothing else, once DaemonEnv is initialized.
     */
    public static class WakeUpAutoStartReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (!DaemonEnv.sInitialized) {
                return;
            }
            DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);
        }

    }


}

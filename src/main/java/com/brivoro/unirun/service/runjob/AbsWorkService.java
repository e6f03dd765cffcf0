package com.brivoro.unirun.service.runjob;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service whose work is started or stopped on each start as shouldStopService decides; it
 * keeps the watchdog running and is started again when it is destroyed.
 */
public abstract class AbsWorkService extends Service {

    /**
     * Tells WakeUpReceiver to cancel the watchdog's job.
     */
    public static void cancelJobAlarmSub() {
        if (!DaemonEnv.sInitialized) {
            return;
        }
        DaemonEnv.sApp.sendBroadcast(new Intent(WakeUpReceiver.ACTION_CANCEL_JOB_ALARM_SUB));
    }

    /**
     * TRUE stops the work, FALSE starts it unless it runs already, null leaves it as it is.
     */
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    protected int onStart(Intent intent, int flags, int startId) {
        DaemonEnv.startServiceMayBind(WatchDogService.class);
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop != null) {
            if (shouldStop) {
                stopWork(intent, flags, startId);
            } else if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
                startWork(intent, flags, startId);
            }
        }
        return START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        onStart(intent, 0, 0);
        return onBind(intent, null);
    }

    protected void onEnd(Intent rootIntent) {
        onServiceKilled(rootIntent);
        if (!DaemonEnv.sInitialized) {
            return;
        }
        DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);
        DaemonEnv.startServiceMayBind(WatchDogService.class);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    @Override
    public void onDestroy() {
        onEnd(null);
    }
}

/*
 * Schedules the wake-up job on each start or bind, from Lollipop on and only after
 * DaemonEnv.initialize; before that it does nothing but stay sticky. The delay comes from
 * DaemonEnv's wake-up interval. The static cancel method removes the same job id.
 */
package com.brivoro.unirun.service.runjob;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Schedules the first JobSchedulerService wake-up (job id 2); the job then schedules itself.
 */
public class WatchDogService extends Service {

    private static final int JOB_ID = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DaemonEnv.sInitialized && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                    new ComponentName(DaemonEnv.sApp, JobSchedulerService.class));
            // From Nougat on the job runs once after the interval (60 s by default); older
            // versions get a periodic job with that period instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMinimumLatency(DaemonEnv.getWakeUpInterval());
            } else {
                builder.setPeriodic(DaemonEnv.getWakeUpInterval());
            }
            builder.setPersisted(true);
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling again under the same id replaces the pending job, so repeated starts
            // leave one job.
            scheduler.schedule(builder.build());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also schedules the job but offers no binder.
        onStartCommand(intent, 0, 0);
        return null;
    }

    /**
     * Cancels the wake-up job.
     */
    public static void cancelJobAlarmSub() {
        if (!DaemonEnv.sInitialized || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) DaemonEnv.sApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
    }
}

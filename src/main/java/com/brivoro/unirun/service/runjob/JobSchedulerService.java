/*
 * Job that is woken by the system. It starts DaemonEnv's service class and then schedules itself
 * again with job id 2. If DaemonEnv is not initialized, it returns at once and schedules nothing,
 * so the chain of jobs ends there. All work runs synchronously inside onStartJob.
 */
package com.brivoro.unirun.service.runjob;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * {@link JobScheduler} 系统级唤醒，Android 5.0+ 可用
 *
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning here skips the reschedule below, so no further wake-ups happen until something
        // else schedules the job.
        if (!DaemonEnv.sInitialized) {
            return false;
        }

        DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);

        {
            //再次设置唤醒
            JobInfo.Builder builder = new JobInfo.Builder(2,
                    new ComponentName(DaemonEnv.sApp, JobSchedulerService.class));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On N and later, a one-shot delay is used and each run schedules the next one.
                builder.setMinimumLatency(DaemonEnv.getWakeUpInterval());
            } else {
                // Below N, a periodic job repeats by itself at the wake-up interval.
                builder.setPeriodic(DaemonEnv.getWakeUpInterval());
            }

            // A persisted job survives a reboot; the framework requires the app to hold
            // RECEIVE_BOOT_COMPLETED for this.
            builder.setPersisted(true);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }

        // Returning false with no reschedule request tells the system that no work is still
        // running for this job.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }


}

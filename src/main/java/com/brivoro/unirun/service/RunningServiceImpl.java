/*
 * Runs a run as a foreground service that ticks once a second and smooths incoming location fixes
 * into a track. startWork reads the run's start time from the "rundata" preferences, restores any
 * stored track, and starts an RxJava interval that updates the notification, fires a timed
 * reminder and posts a RunningEvent through EventBus on each tick. RunTrackManager delivers fixes
 * to onLocationSuccess, which filters them, keeps distance and map points in static fields and
 * updates the Track row in greenDAO. Other classes read the static fields through the getters, and
 * stopService ends a run by disposing the ticker, whose doOnDispose hook performs the teardown.
 */
package com.brivoro.unirun.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.brivoro.unirun.Constants;
import com.brivoro.unirun.R;
import com.brivoro.unirun.UnirunApplication;
import com.brivoro.unirun.data.Track;
import com.brivoro.unirun.entities.RunResult;
import com.brivoro.unirun.entities.RunStandard;
import com.brivoro.unirun.entities.User;
import com.brivoro.unirun.greendao.DaoManager;
import com.brivoro.unirun.greendao.TrackDao;
import com.brivoro.unirun.network.ApiClient;
import com.brivoro.unirun.network.body.StudentRunRecordRequestBody;
import com.brivoro.unirun.network.settings.response.ResponseTransformer;
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider;
import com.brivoro.unirun.service.runjob.AbsWorkService;
import com.brivoro.unirun.service.runjob.WakeUpReceiver;
import com.brivoro.unirun.ui.activity.running.RunningActivity;
import com.brivoro.unirun.utils.APKVersionUtils;
import com.brivoro.unirun.utils.NotificationUtils;
import com.brivoro.unirun.utils.TrackUtils;
import com.brivoro.unirun.utils.event.RunningEvent;
import com.brivoro.unirun.utils.event.RunningLocationEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class RunningServiceImpl extends AbsWorkService implements RunTrackManager.OnLocationCallback {

    /**
     * Rings the reminder ringtone; created on the reminder tick and released and nulled by
     * closeRemind only while it is playing.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Silent looping player, created at most once per process in startWork and released in the
     * ticker's teardown.
     */
    private static MediaPlayer mNoVoiceMediaPlayer;
    private static Vibrator mVibrator;
    /**
     * Handle of the one-second ticker: isWorkRunning reports work while it is not disposed, and
     * disposing it runs the doOnDispose teardown.
     */
    public static Disposable sDisposable;
    private NotificationManager mNotificationManager;
    /**
     * Formats the timestamp written through writeRunInfo on each tick.
     */
    private SimpleDateFormat mSimpleFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("ddHHmmss");
    /**
     * Date-only format for the record date sent by commitRunRecord.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private RunTrackManager trackManager;
    /**
     * Registered in startWork and unregistered in stopWork.
     */
    private WakeUpReceiver mWakeReceiver = new WakeUpReceiver();
    /**
     * True when startRunRecord found no effective Track rows, so the next fix must pass
     * getMostAccuracyLocation before it seeds the track.
     */
    private boolean isFirstLocation = false;
    private User mUser = UnirunApplication.Companion.instance().user;
    private SharedPreferences appSharedPre;
    private SharedPreferences runSharedPre;
    /**
     * Window of up to five most recent fixes with location type 1 and accuracy within 20, used for
     * speed and for smoothing in getNewPoint.
     */
    private List<AMapLocation> mLocationList = new ArrayList<>();
    /**
     * Rebuilt by each keepAliveTask call; alarmPi is cancelled in the ticker teardown.
     */
    private Intent alarmIntent = null;
    private PendingIntent alarmPi = null;
    /**
     * Smoothed points for the map, shared statically and restored from the database in
     * startRunRecord when a run resumes.
     */
    private static List<LatLng> mTrackLatLngList = new ArrayList<>();
    /**
     * Wall-clock start of the run from the "sp_start_run_time" preference; elapsed time is always
     * derived from it, so a restarted service keeps counting from the same start.
     */
    private static long mStartTimeMillis = 0;
    /**
     * Elapsed whole seconds since mStartTimeMillis, recomputed on each tick.
     */
    private static int runningTime = 0;
    /**
     * runningTime of the tick before, so that a late tick that skips the remind second still
     * reminds.
     */
    private int lastRunningTime = 0;
    /**
     * Accumulated distance in whole meters; reset to 0 by the ticker teardown.
     */
    private static int mDistance = 0;
    /**
     * 跑步开始的标志以及当前跑步状态标志
     */
    private static boolean isRunning = false;
    /**
     * Second at which the reminder fires; stays -1 until shouldStopService reads
     * "sp_run_remind_time", which defaults to 0.
     */
    private static int mRemindTime = -1;
    private static AMapLocation mCenterBdLocation = null;
    /**
     * True from the moment the reminder starts vibrating until closeRemind.
     */
    private static Boolean isVibrator = false;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Parsed from the "sp_app_runstandard" JSON; stays null when that is empty or unparseable, and
     * then the uploaded year-semester is null.
     */
    private RunStandard mRunStandard;
    /**
     * 保活闹钟广播的Action
     */
    private static final String BROADCASTRECEIVER_KEEP_LOCATION = "running_keep_location";

    /**
     * 停止计时
     */
    public static void stopService() {
        // Cleared before disposing because the doOnDispose teardown writes isRunning into
        // "sp_start_run_status"; with this order it stores false.
        isRunning = false;
        if (sDisposable != null) {
            sDisposable.dispose();
        }
        // Records the end time and status in the preferences and stops any ringing reminder.
        stopLoc();
        cancelJobAlarmSub();
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        // The persisted status decides whether a run is still in progress, for instance after the
        // process was restarted.
        isRunning = runSharedPre.getBoolean("sp_start_run_status", false);
        mRemindTime = runSharedPre.getInt("sp_run_remind_time", 0);
        //是否开始跑步
        if (isRunning) {
            if (trackManager != null) {
                trackManager.start();
            } else {
                // Only registers the callback here; the ticker calls start() on every third
                // second.
                trackManager = RunTrackManager.Companion.getInstance(getApplicationContext());
                trackManager.registerOnLocationCallback(this);
            }
        }
        // Yields false when a run is in progress and null otherwise, and that value is returned to
        // the base class unchanged.
        return isRunning ? !isRunning : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Both preference files are opened here, before any work callback, because
        // shouldStopService and startWork read them.
        appSharedPre = getSharedPreferences("sp_name_app", MODE_PRIVATE);
        runSharedPre = getSharedPreferences("rundata", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        // Keeps WakeUpReceiver listening for screen, power, boot and cancel-job broadcasts while
        // the work runs.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction("unirun.intent.action.CANCEL_JOB_ALARM_SUB");
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mWakeReceiver, intentFilter);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created once and not reference-counted, so a single release in stopWork frees it no
        // matter how many times startWork acquired it.
        if (this.mWakeLock == null) {
            this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RunningServiceImpl.class.getName());
            this.mWakeLock.setReferenceCounted(false);
        }
        // Acquired without a timeout; it is held until stopWork releases it when no run is in
        // progress.
        this.mWakeLock.acquire();
        runSharedPre = getSharedPreferences("rundata", MODE_PRIVATE);
        // A missing key yields 0, so runningTime becomes seconds since the epoch, which is past
        // 99*60, and the first tick commits the record and stops.
        mStartTimeMillis = runSharedPre.getLong("sp_start_run_time", 0);
        String runStandardJson = appSharedPre.getString("sp_app_runstandard", "");
        if (!TextUtils.isEmpty(runStandardJson)) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // On IOException the previous mRunStandard value is kept and the run continues.
                mRunStandard = objectMapper.readValue(runStandardJson, RunStandard.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /**
         * 循环播放无声音频
         * */
        if (mNoVoiceMediaPlayer == null) {
            // Created only when absent, so repeated startWork calls never stack a second silent
            // loop.
            mNoVoiceMediaPlayer = MediaPlayer.create(this, R.raw.no_voice);
            mNoVoiceMediaPlayer.setLooping(true);
            mNoVoiceMediaPlayer.start();
        }
        /**
         * 记录当前跑步信息
         */
        startRunRecord();
        if (trackManager == null) {
            trackManager = RunTrackManager.Companion.getInstance(getApplicationContext());
            trackManager.registerOnLocationCallback(this);
            trackManager.start();
        }
        // Arms the first one-minute wake-up alarm, which then re-arms itself from
        // KeepAlarmReceiver.
        keepAliveTask();
        // Shared by the teardown and every tick; each putBoolean is followed by apply so the write
        // is persisted asynchronously.
        final SharedPreferences.Editor editor = runSharedPre.edit();
        // interval emits 0, 1, 2, … with the first value one second after subscribing, on RxJava's
        // computation scheduler rather than the main thread.
        sDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .doOnDispose(() -> {
                    //系统通知取消操作
                    try {
                        mDistance = 0;
                        RunTrackManager.Companion.getInstance(getApplicationContext()).end();
                        if (mNotificationManager == null) {
                            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        }
                        mNotificationManager.cancel(Constants.FOREGROUND_SERVICE_TAG);
                        stopForeground(true);
                        // Holds false when disposal came through stopService, which clears
                        // isRunning first.
                        editor.putBoolean("sp_start_run_status", isRunning);
                        editor.apply();
                        // The silent player is released only if it is still playing.
                        if (mNoVoiceMediaPlayer != null && mNoVoiceMediaPlayer.isPlaying()) {
                            mNoVoiceMediaPlayer.stop();
                            mNoVoiceMediaPlayer.reset();
                            mNoVoiceMediaPlayer.release();
                            mNoVoiceMediaPlayer = null;
                        }
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Cancels the pending alarm so the keep-alive chain stops with the run.
                        if (alarmManager != null && alarmPi != null) {
                            alarmManager.cancel(alarmPi);
                        }
                        if (KeepAlarmReceiver != null) {
                            unregisterReceiver(KeepAlarmReceiver);
                        }
                    } catch (Exception e) {
                        Logger.e("取消闹钟时异常" + e.getMessage());
                    }
                })
                .subscribe(aLong -> {
                    // Restarts location on seconds 0, 3, 6, … of the run.
                    if (runningTime % 3 == 0) {
                        trackManager.start();
                    }
                    if (trackManager != null) {
                        Date date = new Date(System.currentTimeMillis());
                        String mTime = mSimpleFormat.format(date);
                        trackManager.writeRunInfo(mTime);
                    }
                    /**
                     *目前跑步的时长
                     * */
                    editor.putBoolean("sp_start_run_status", true);
                    editor.apply();
                    // Derived from the clock, not by counting ticks: a start of 10:00:00.000 and
                    // now at 10:05:30.900 gives 330900 / 1000 = 330.
                    runningTime = (int) ((System.currentTimeMillis() - mStartTimeMillis) / 1000L);
                    isRunning = true;
                    // Called on every tick so the notification text shows the new duration.
                    startForeground(Constants.FOREGROUND_SERVICE_TAG, getNotifyNotifycation(runningTime));
                    /**
                     *到达提醒时间时开启震动和铃声
                     * */
                    if (lastRunningTime < mRemindTime && runningTime >= mRemindTime) {
                        Uri uri;
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        try {
                            if (mVibrator == null) {
                                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            if (mVibrator != null && mVibrator.hasVibrator()) {
                                // Repeat index 0 loops the pattern of 1000 ms wait and 1000 ms
                                // vibration until closeRemind cancels it.
                                mVibrator.vibrate(new long[]{1000, 1000}, 0);
                                isVibrator = true;
                            }
                            if (mMediaPlayer == null) {
                                mMediaPlayer = new MediaPlayer();
                            }
                            mMediaPlayer.setDataSource(this, uri);
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                            // Looping ringtone on the ring stream; it keeps ringing until
                            // closeRemind or the two-minute close below.
                            mMediaPlayer.setLooping(true);
                            mMediaPlayer.prepare();
                            mMediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Started in finally, so NotificationService runs even when vibration
                            // or ringtone setup throws.
                            startService(new Intent(this, NotificationService.class));
                        }
                    } else {
                        // With a reminder at 600 the close time is 720; from then on every tick
                        // calls closeRemind and stops NotificationService.
                        int mCloseTime = mRemindTime + 120; //提醒两分钟后关闭
                        if (runningTime >= mCloseTime) {
                            closeRemind();
                            stopService(new Intent(this, NotificationService.class));
                        }
                    }
                    /**
                     * 广播当前状态
                     */
                    EventBus.getDefault().post(new RunningEvent(timerEvent(), runningTime, null));
                    // Must come last: both crossing tests compare against the previous tick's
                    // value.
                    lastRunningTime = runningTime;
                });
    }

    /**
     * Each alarm restarts location and calls keepAliveTask, which arms the next alarm one minute
     * later, so one alarm chains to the next for the whole run.
     */
    private BroadcastReceiver KeepAlarmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(BROADCASTRECEIVER_KEEP_LOCATION, intent.getAction())) {
                //启动定位服务
                RunTrackManager.Companion.getInstance(context).start();
                keepAliveTask();
                // Logs each wake-up alarm, tagged with the second of the run it fired at, through
                // the track manager.
                RunningServiceImpl.this.trackManager.writeRunInfo("跑步时第" + runningTime + "秒执行钟唤醒广播");
            }
        }
    };

    /**
     * 注册保活广播并设置一分钟后触发的闹钟
     */
    private void keepAliveTask() {
        AlarmManager systemService = (AlarmManager) RunningServiceImpl.this.getSystemService(Context.ALARM_SERVICE);

        //可以执行广播
        IntentFilter filter = new IntentFilter();
        // Registers KeepAlarmReceiver for the action that alarmPi broadcasts.
        filter.addAction(BROADCASTRECEIVER_KEEP_LOCATION);
        registerReceiver(KeepAlarmReceiver, filter);
        alarmIntent = new Intent();
        alarmIntent.setAction(BROADCASTRECEIVER_KEEP_LOCATION);

        // Same context, request code 0 and action on every call, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and each new alarm replaces the pending one.
        alarmPi = PendingIntent.getBroadcast(RunningServiceImpl.this.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 超过API 23 - doze模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //该方法用于在低电耗模式下alarm manager仍允许设备唤醒
            systemService.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, alarmPi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Exact alarm on API 19 to 22; below API 19 no alarm is set at all.
            systemService.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, alarmPi);
        }
    }

    /**
     * 通知栏跑步状态
     *
     * @param time 跑步时长(秒)
     */
    private Notification getNotifyNotifycation(int time) {
        BigDecimal bigDecimal = new BigDecimal(time);
        // Splits seconds into minutes and remainder: 754 gives [12, 34], shown as "您跑步时长已达12分34秒".
        BigDecimal[] resultBigArr = bigDecimal.divideAndRemainder(new BigDecimal(60));
        StringBuilder builder = new StringBuilder();
        if (resultBigArr == null || resultBigArr.length < 2) {
            builder.append("Unirun正在运行");
        } else {
            builder.append("您跑步时长已达");
            builder.append(resultBigArr[0]);
            builder.append("分");
            builder.append(resultBigArr[1]);
            builder.append("秒");
        }
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and up build through NotificationUtils, which takes only a title and the
            // text.
            NotificationUtils notificationUtils = new NotificationUtils(RunningServiceImpl.this);
            Notification.Builder notifycationBuilder = notificationUtils.getAndroidChannelNotification("UNIRUN", builder.toString());
            notification = notifycationBuilder.build();
        } else {
            Notification.Builder mBuilder = new Notification.Builder(this);
            // Below API 26, tapping opens RunningActivity; SINGLE_TOP reuses the activity when it
            // is already on top instead of stacking a new one.
            Intent intent = new Intent(this, RunningActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = mBuilder
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(builder.toString())
                    .setWhen(System.currentTimeMillis())
                    .build();
        }
        return notification;
    }

    /**
     * 开始跑步对本地数据做处理
     */
    private void startRunRecord() {
        isRunning = true;
        // A new run starts from nought, not from the last run's time, until the ticker sets it;
        // seconds already run before a restart do not remind again.
        runningTime = 0;
        // The baseline is the seconds already run: when a restart finds 900 elapsed and a reminder
        // at 600, 900 is not below 600, so no reminder fires.
        lastRunningTime = (int) ((System.currentTimeMillis() - mStartTimeMillis) / 1000L);
        // Any effective Track row means a run is being resumed rather than started fresh.
        long count = UnirunApplication.Companion.instance().getDataBase().getTrackDao().queryBuilder().where(TrackDao.Properties.Effective.eq(1)).count();
        //通知activity更新计时
        EventBus.getDefault().post(new RunningEvent(timerEvent(), runningTime, null));
        RunningLocationEvent locationEvent = new RunningLocationEvent();
        locationEvent.setTrack(mTrackLatLngList);
        locationEvent.setDistance(mDistance);
        if (count > 0) {
            mTrackLatLngList.clear();
            TrackUtils trackUtils = new TrackUtils(this);
            // Distance is recomputed from the stored track instead of being kept in memory.
            mDistance = trackUtils.getDistance();
            // Loads every Track row, effective or not, to find when the last fix was stored.
            List<Track> tracks = DaoManager.Companion.getInstance().getDaoSession().getTrackDao().queryBuilder().list();
            if (tracks.size() > 0) {
                Track item = tracks.get(tracks.size() - 1);
                long nowTime = System.currentTimeMillis() / 1000L;
                long lastTime = item.getTime() / 1000L;
                // Gap since the last stored fix in whole minutes: a fix stored 7200 s ago gives
                // 120, which is over 99.
                long sderTime = nowTime - lastTime;
                long timer = sderTime / 60L;
                if (timer > 99L) {
                    // A gap over 99 minutes posts event type 10 and leaves the map track empty; a
                    // shorter gap reloads the stored points.
                    EventBus.getDefault().post(new RunningEvent(10, 0, null));
                } else {
                    mTrackLatLngList.addAll(new TrackUtils(this).getAMapLatLng());
                }
            } else {
                mTrackLatLngList.addAll(new TrackUtils(this).getAMapLatLng());
            }
            // The resumed run continues without the accurate-first-fix step; the next fix goes
            // into the still-empty window.
            isFirstLocation = false;
        } else {
            isFirstLocation = true;
        }
    }

    /**
     * 页面计时事件
     *
     * @return 计时事件类型
     */
    private int timerEvent() {
        // Returns 0 unless a case below applies. With a reminder at 600: a tick crossing 600 gives
        // 3, 650 gives 4, 720 and later give 5, and 5940 (99 * 60) submits the run and stops.
        int timer = 0;
        //最多执行99分钟
        if (runningTime >= 99 * 60) {
            // blockingSubscribe waits for the upload on the ticker's thread, and then stopService
            // disposes the ticker from inside its own tick.
            commitRunRecord();
            stopService();
        } else if (lastRunningTime < mRemindTime && runningTime >= mRemindTime) {
            timer = 3;
        } else if (runningTime > mRemindTime && runningTime < mRemindTime + 120) {
            timer = 4;
        } else if (runningTime >= (mRemindTime + 120)) {
            timer = 5;
        }
        return timer;
    }

    /**
     * 提交跑步记录
     */
    private void commitRunRecord() {
        StudentRunRecordRequestBody requestBody = new StudentRunRecordRequestBody();
        // Record date is the start day from "sp_start_run_time", or the epoch day when the key is
        // missing.
        requestBody.setRecordDate(mDateFormat.format(new Date(runSharedPre.getLong("sp_start_run_time", 0))));
        requestBody.setAgainRunStatus(
                runSharedPre.getString("sp_run_again_runstatus", "0"));
        requestBody.setAgainRunTime(
                runSharedPre.getInt("sp_run_again_runtime", 0));
        requestBody.setAppVersions(APKVersionUtils.INSTANCE.getVersionName(this));
        requestBody
                .setBrand(APKVersionUtils.INSTANCE.getDeviceBrand());
        requestBody.setMobileType(APKVersionUtils.INSTANCE.getSystemModel());
        requestBody.setSysVersions(APKVersionUtils.INSTANCE.getSystemVersion());
        // TrackUtils builds two track strings from the stored rows, with arguments 1 and 0.
        requestBody.setTrackPoints(new TrackUtils(this).getTrackToString(1));
        requestBody.setRealityTrackPoints(
                new TrackUtils(this).getTrackToString(0));
        requestBody.setDistanceTimeStatus(
                runSharedPre.getString("sp_run_distance_time", "1"));
        requestBody.setInnerSchool(new TrackUtils(this).pointsIsInArea(1));
        requestBody
                .setRunDistance(new TrackUtils(this).getDistance());
        // Whole minutes, truncated: 125 s gives 2 and 5940 s gives 99.
        requestBody.setRunTime(runningTime / 60);
        requestBody.setUserId(mUser.getUserId());
        requestBody.setVocalStatus(
                runSharedPre.getString("sp_run_vocalverify_status", "0"));
        requestBody.setYearSemester(mRunStandard == null ? null : mRunStandard.getSemesterYear());
        // Upload with the app's result transformer and schedulers; blockingSubscribe returns only
        // after success or error has been handled.
        ApiClient
                .Companion
                .getInstance()
                .schoolApi.saveRunRecordV2(requestBody)
                .compose(ResponseTransformer.Companion.handleResult())
                .compose(SchedulerProvider.Companion.getInstance().applySchedulers())
                .blockingSubscribe(new Consumer<RunResult>() {
                    @Override
                    public void accept(RunResult runResult) throws Exception {
                        // On success the result goes to listeners as event type 6, and then every
                        // Track row and the whole "rundata" file, start time and status included,
                        // are cleared.
                        EventBus.getDefault().post(
                                new RunningEvent(6, runningTime, runResult));
                        //清除数据库中保存的跑步记录
                        UnirunApplication.Companion.instance().getDataBase().getTrackDao().deleteAll();
                        UnirunApplication.Companion.instance().getSharedPreferences("rundata", MODE_PRIVATE).edit().clear().apply();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The run stays stored for a later upload; an open screen reports the failure.
                        EventBus.getDefault().post(new RunningEvent(6, runningTime, throwable));
                    }
                });
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        // The receiver is always unregistered, even when a run in progress keeps the rest of the
        // work alive.
        if (mWakeReceiver != null) {
            unregisterReceiver(mWakeReceiver);
        }
        // While a run is in progress the wake lock, foreground state and ticker are left
        // untouched.
        if (isRunning) {
            return;
        }
        if (this.mWakeLock != null) {
            // Nulled after release so the next startWork creates a fresh lock.
            this.mWakeLock.release();
            this.mWakeLock = null;
        }
        stopForeground(true);
        stopService();
    }

    /**
     * Reacts to phone state broadcasts: an incoming ring silences the running reminder, and all
     * other states are only logged.
     */
    public static class PhoneCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing action becomes "", so equals never runs on null.
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                //如果是去电
                Logger.v("打电话");
            } else {
                TelephonyManager manager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (manager.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING: {
                        //如果是来电
                        Logger.v("来点响铃");
                        // Stops the vibration and any playing ringtone, so a reminder does not
                        // ring over an incoming call.
                        RunningServiceImpl.closeRemind();
                        break;
                    }
                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                        //接听电话
                        Logger.v("接听电话电话");
                        break;
                    }
                    case TelephonyManager.CALL_STATE_IDLE: {
                        //如果是挂断
                        Logger.v("挂断电话");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns no binder, so clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent, Void unused) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent paramIntent) {
        // Silences the reminder and drops the static references so a later tick or startWork
        // creates new ones.
        closeRemind();
        mVibrator = null;
        mMediaPlayer = null;
        if (isRunning) {
            // Rewrites the unchanged start time so a restarted service keeps counting from the
            // original start.
            getSharedPreferences("rundata", MODE_PRIVATE)
                    .edit()
                    .putLong("sp_start_run_time", mStartTimeMillis)
                    .apply();
        }
        System.out.println("保存数据到磁盘。");
    }

    /**
     * Static so PhoneCallReceiver and the two-minute close can stop the reminder; the ringtone
     * player is released only while it is playing.
     */
    public static void closeRemind() {
        isVibrator = false;
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Reports whether the reminder is currently vibrating.
     */
    public static boolean isVibrator() {
        return isVibrator;
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // Work counts as running only while the ticker has been created and not disposed.
        return sDisposable != null && !sDisposable.isDisposed();
    }

    /**
     * Returns the live static list that location callbacks append to, not a copy.
     */
    public static List<LatLng> getTrackList() {
        return mTrackLatLngList;
    }

    public static int getRunDistance() {
        // Distance in whole meters accumulated so far.
        return mDistance;
    }

    public static int getRunTime() {
        // Elapsed seconds as of the last tick.
        return runningTime;
    }

    public static boolean isRuning() {
        return isRunning;
    }

    public static AMapLocation getCenterLocation() {
        return mCenterBdLocation;
    }

    /**
     * 记录状态并关闭提醒
     */
    private static void stopLoc() {
        // Written through the application's preferences because this static method has no service
        // instance.
        SharedPreferences.Editor edit = UnirunApplication.Companion.instance()
                .getSharedPreferences("rundata", MODE_PRIVATE).edit();
        edit.putBoolean("sp_start_run_status", false);
        // Stores the wall-clock end of the run next to the cleared status.
        edit.putLong("sp_end_run_time", System.currentTimeMillis());
        edit.apply();
        closeRemind();
    }

    @Override
    public void onLocationSuccess(AMapLocation mBdLocation, Track track) {
        RunningLocationEvent locationEvent = new RunningLocationEvent();
        // Stamps the time of the latest fix, whatever its quality.
        runSharedPre
                .edit()
                .putLong("sp_run_last_loctime", System.currentTimeMillis())
                .apply();
        // Kept for getCenterLocation, even when the fix is later rejected.
        mCenterBdLocation = mBdLocation;
        locationEvent.setCurrentLoc(new LatLng(mBdLocation.getLatitude(), mBdLocation.getLongitude()));
        if (mBdLocation.getLocationType() == 1) {
            try {
                if (mBdLocation.getAccuracy() <= 20) {
                    /**
                     * 判断GPS卫星数
                     */
                    if (mBdLocation.getGpsAccuracyStatus() == 1) {
                        locationEvent.setGpsStatus(mBdLocation.getGpsAccuracyStatus());
                    } else {
                        locationEvent.setGpsStatus(mBdLocation.getGpsAccuracyStatus());
                    }
                    // The first fix of a fresh run must also have GPS accuracy status 1; until
                    // then it is not marked effective and the track stays empty.
                    if (isFirstLocation) {
                        /**
                         * 获得定位到到最精确的定位点
                         */
                        LatLng trackLatLng = getMostAccuracyLocation(mBdLocation);
                        //设置速度
                        locationEvent.setSpeed(new BigDecimal(0));
                        if (trackLatLng != null) {
                            isFirstLocation = false;
                            mLocationList.add(mBdLocation);
                            //是第一个点，地图画点设置
                            mTrackLatLngList.clear();
                            mTrackLatLngList.add(trackLatLng);
                            //是标志
                            track.setEffective(1);
                        }
                    } else if (mLocationList.size() >= 1) {
                        AMapLocation lastLocation = mLocationList.get(mLocationList.size() - 1);
                        long lastTime = lastLocation.getTime();
                        LatLng oldLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        long newTime = mBdLocation.getTime();
                        // Whole seconds between the last window fix and this one: 12 500 ms gives
                        // 12.
                        BigDecimal timeBigDecimal = new BigDecimal(newTime).subtract(new BigDecimal(lastTime)).divideToIntegralValue(new BigDecimal(1000));
                        BigDecimal speedBigDecimal;
                        double meter = AMapUtils.calculateLineDistance(oldLatLng, new LatLng(mBdLocation.getLatitude(), mBdLocation.getLongitude()));
                        // Straight-line distance truncated to whole meters.
                        int distanceMeter = (int) meter;

                        // 150 / 9.74 floored to three decimals is 15.400 meters per second, the
                        // fastest accepted speed.
                        BigDecimal limitSpeed = new BigDecimal(150)
                                .divide(new BigDecimal(9.74), 3, BigDecimal.ROUND_FLOOR);
                        // Zero elapsed seconds gives speed 0, which the test below rejects, as it
                        // does a distance under one meter.
                        if (timeBigDecimal.compareTo(new BigDecimal(0)) == 0) {
                            speedBigDecimal = new BigDecimal(0);
                        } else {
                            // For example, 30 m in 10 s gives 3.000 and is accepted, while 200 m
                            // in 10 s gives 20.000 and is rejected.
                            speedBigDecimal = new BigDecimal(distanceMeter)
                                    .divide(timeBigDecimal, 3, BigDecimal.ROUND_FLOOR);
                        }
                        //最多保留最近5个定位点
                        if (mLocationList.size() >= 5) {
                            mLocationList.remove(0);
                        }
                        mLocationList.add(mBdLocation);

                        // Accepted only when 0 < speed <= 15.400.
                        if (speedBigDecimal.compareTo(limitSpeed) <= 0
                                && speedBigDecimal.compareTo(new BigDecimal(0)) > 0) {
                            LatLng tracLatLng = getNewPoint(mLocationList);
                            if (mTrackLatLngList != null
                                    && mTrackLatLngList.size() >= 1) {
                                double distanceStart = AMapUtils.calculateLineDistance(tracLatLng,
                                        mTrackLatLngList.get(mTrackLatLngList.size() - 1));
                                // Adds 1.1 times the gap from the last map point; the compound
                                // assignment truncates to int, so 100 plus 9.5 * 1.1 = 110.45
                                // stores 110.
                                mDistance += (distanceStart * 1.1);
                            }
                            /**
                             * 一米时间
                             */
                            if (distanceMeter != 0) {
                                BigDecimal bigDecimal = new BigDecimal(1000);
                                // Pace in seconds per kilometer: 10 s over 30 m gives 0.333 s per
                                // meter, multiplied to 333.000.
                                BigDecimal divide = timeBigDecimal.divide(new BigDecimal(distanceMeter), 3, BigDecimal.ROUND_FLOOR);
                                locationEvent.setSpeed(divide.multiply(bigDecimal).setScale(3, BigDecimal.ROUND_FLOOR));
                            } else {
                                locationEvent.setSpeed(new BigDecimal(0));
                            }
                            // Carries the raw segment, in meters and whole seconds, not the
                            // smoothed distance added above.
                            locationEvent.setDistance(distanceMeter);
                            locationEvent.setTime(timeBigDecimal.intValue());
                            mTrackLatLngList.add(tracLatLng);
                            //保存平滑后的坐标
                            track.setLatitude(new BigDecimal(tracLatLng.latitude).setScale(7, BigDecimal.ROUND_DOWN).doubleValue());
                            track.setLongitude(new BigDecimal(tracLatLng.longitude).setScale(7, BigDecimal.ROUND_DOWN).doubleValue());
                            track.setEffective(1);
                        }
                    } else {
                        // Reached when the window is empty but the track was restored, as after a
                        // resumed run; this fix only starts the window.
                        mLocationList.add(mBdLocation);
                        //为第二次的点,设置有效状态,其余为无效
                        track.setEffective(1);
                    }
                }
            } catch (Exception e) {
                // An ordinary exception is printed, and the event is still posted and the row
                // updated below.
                e.printStackTrace();
            } catch (Throwable e) {
                // Errors get the same post and update, then propagate to the caller.
                locationEvent.setTrack(mTrackLatLngList);
                locationEvent.setFlag(1);
                EventBus.getDefault().post(locationEvent);
                UnirunApplication.Companion.instance().getDataBase().getTrackDao().update(track);
                throw e;
            }
        }
        // Runs for every fix that does not throw, so screens always see the current location and
        // the row is always written back.
        locationEvent.setTrack(mTrackLatLngList);
        locationEvent.setFlag(1);
        EventBus.getDefault().post(locationEvent);
        UnirunApplication.Companion.instance().getDataBase().getTrackDao().update(track);
    }

    /**
     * 用最近5个定位点逐级取中点平滑出新的轨迹点
     */
    LatLng getNewPoint(List<AMapLocation> locationList) {
        // With fewer than five fixes the newest fix is returned unchanged.
        int size = locationList.size();
        double resultLatitude = locationList.get(size - 1).getLatitude();
        double resultLongitude = locationList.get(size - 1).getLongitude();

        if (locationList != null && locationList.size() >= 5) {
            double oneStartLatitude = locationList.get(0).getLatitude();
            double twoStartLatitude = locationList.get(1).getLatitude();
            double oneEndLatitude = locationList.get(2).getLatitude();
            double twoEndLatitude = locationList.get(3).getLatitude();

            double oneStartLongitude = locationList.get(0).getLongitude();
            double twoStartLongitude = locationList.get(1).getLongitude();
            double oneEndLongitude = locationList.get(2).getLongitude();
            double twoEndLongitude = locationList.get(3).getLongitude();

            // Nested midpoints reduce to weights of 1, 2, 3, 6 and 4 out of 16 from oldest to
            // newest, so moving only the newest fix by 0.0000160 moves the result by 0.0000040;
            // seven decimals, half-even.
            resultLongitude = new BigDecimal(((resultLongitude + twoEndLongitude) / 2.0 + ((twoEndLongitude + oneEndLongitude) / 2.0
                    + ((oneEndLongitude + twoStartLongitude) / 2.0 + (twoStartLongitude + oneStartLongitude) / 2.0) / 2.0) / 2.0) / 2.0)
                    .setScale(7, BigDecimal.ROUND_HALF_EVEN).doubleValue();

            resultLatitude = new BigDecimal(((resultLatitude + twoEndLatitude) / 2.0 + ((twoEndLatitude + oneEndLatitude) / 2.0
                    + ((oneEndLatitude + twoStartLatitude) / 2.0 + (twoStartLatitude + oneStartLatitude) / 2.0) / 2.0) / 2.0) / 2.0)
                    .setScale(7, BigDecimal.ROUND_HALF_EVEN).doubleValue();
        }
        return new LatLng(resultLatitude, resultLongitude);
    }

    @Override
    public void onLcationFail(int errorCode, String errorText, String locationDetail) {
        RunningLocationEvent event = new RunningLocationEvent();
        // Error code -1 sets flag 0 and 14 sets flag -1; any other code is posted without setting
        // a flag.
        if (errorCode == -1) {
            event.setFlag(0);
        } else if (errorCode == 14) {
            event.setFlag(-1);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * 获得定位到的点
     */
    private LatLng getMostAccuracyLocation(AMapLocation bdLocation) {
        // Returns the fix's own point only when its location type is 1, its GPS accuracy status is
        // 1 and its accuracy is 20 or less; otherwise null.
        LatLng latLng = null;
        if (bdLocation.getLocationType() == 1) {
            /**
             * 判断GPS卫星数
             */
            if (bdLocation.getGpsAccuracyStatus() == 1 && bdLocation.getAccuracy() <= 20) {
                latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                return latLng;
            }
        }
        return null;
    }


}

/*
 * Robolectric tests that drive a campus run end to end: the campus-run tab, starting and stopping
 * a run, its result, track, records and ranking, the voice check, and the keep-alive path.
 * `runner` resets process-wide singletons, logs in, records an enrolled voiceprint and prepares
 * the phone. `startRun` then taps through the tab, creates `RunningActivity` and starts the run
 * service. `walk` feeds GPS fixes through `fix`: each fix moves `fixTime` forward 3 s, and each
 * `gpsFix` idles 2 s so the location client can deliver it. `close` stops any service still
 * running and tears down every activity controller in `activities`. The top-level functions at the
 * end are shared with `RunRulesTest`.
 */
package com.brivoro.unirun.ui.activity.running

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.PowerManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.brivoro.unirun.AppTest
import com.brivoro.unirun.R
import com.brivoro.unirun.data.Track
import com.brivoro.unirun.greendao.DaoManager
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.StudentRunRecordRequestBody
import com.brivoro.unirun.receiver.MessageReceiver
import com.brivoro.unirun.service.NotificationService
import com.brivoro.unirun.service.RunTrackManager
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.service.runjob.JobSchedulerService
import com.brivoro.unirun.service.runjob.WakeUpReceiver
import com.brivoro.unirun.service.runjob.WatchDogService
import com.brivoro.unirun.ui.MessageActivity
import com.brivoro.unirun.ui.activity.ScreenManager
import com.brivoro.unirun.ui.activity.SinglePixelActivity
import com.brivoro.unirun.ui.activity.home.PHONE3
import com.brivoro.unirun.ui.activity.home.list
import com.brivoro.unirun.ui.activity.home.openHome
import com.brivoro.unirun.ui.activity.home.page
import com.brivoro.unirun.ui.activity.home.row
import com.brivoro.unirun.ui.activity.home.started
import com.brivoro.unirun.ui.activity.home.text
import com.brivoro.unirun.ui.activity.home.texts
import com.brivoro.unirun.ui.activity.runrank.RunRankActivity
import com.brivoro.unirun.ui.activity.runresult.RunResultActivity
import com.brivoro.unirun.ui.activity.sportsrecord.SportsRecordActivity
import com.brivoro.unirun.ui.activity.track.TrackActivity
import com.brivoro.unirun.ui.activity.vocalverify.VocalVerifyActivity
import com.brivoro.unirun.ui.fragment.campusrun.CampusRunFragment
import com.brivoro.unirun.ui.fragment.runrank.RunRankFragment
import com.brivoro.unirun.ui.fragment.sportsrecord.SportsRecordFragment
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.widget.circleprogress.CircleProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Jobs J15-J21 and J35: a run from the campus-run tab to its result, records and ranking, the voice check and keep-alive. */
class RunJobsTest : AppTest() {

    /**
     * Each fix is stamped 3 s after the previous one starting from this value, so fix times only
     * increase; j15 also uses it to stamp a stored track point.
     */
    private var fixTime = System.currentTimeMillis()

    /**
     * Every `RunningActivity` controller is collected here so that `close` can pause, stop and
     * destroy it after the test.
     */
    private val activities = mutableListOf<ActivityController<*>>()

    @Before
    fun runner() {
        // The reset must come before `logIn`, so that login does not reuse the previous test's
        // database connection, event bus or managers.
        newProcessState()
        logIn(1, PHONE3, "123456")
        // The voiceprint this student enrolled earlier (J33): known to the server, its model kept on the phone under the user's id.
        ApiClient.instance.vocalVerifyApi.getVocalSuccess(app.user!!.userId!!).blockingFirst()
        // The model flag key is `ivp_` followed by the user id. `commit` writes it synchronously,
        // so it is in place before any screen reads it.
        app.getSharedPreferences("msc_ivp_models", Context.MODE_PRIVATE).edit().putBoolean("ivp_${app.user!!.userId}", true).commit()
        phone()
    }

    @After
    fun close() {
        // The service is stopped only when a test left it running, for example
        // j16_tooShortRunRefused.
        if (RunningServiceImpl.isRuning()) RunningServiceImpl.stopService()
        // Controllers are torn down in lifecycle order: pause, stop, destroy.
        activities.forEach { it.pause().stop().destroy() }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    fun j15_campusRunTab() {
        val tab = campusTab()
        val view = tab.view!!
        // Waits for the run count and for exactly two school areas to be cached in the database.
        waitUntil { view.text(R.id.tv_run_count).startsWith("已跑") && app.dataBase.schoolAreaTempDao.count() == 2L }
        assertEquals("需跑30次", view.text(R.id.tv_run_count_standard))
        // The progress ring's maximum of 60 matches the upper end of the 10-60 time range checked
        // below.
        assertEquals(60f, view.findViewById<CircleProgress>(R.id.progress_circular).maxValue)
        assertEquals("10-60", view.text(R.id.tv_time))
        assertEquals("2.0-5.0", view.text(R.id.tv_mileage))
        // An unsent run is offered for upload before a new one may start.
        app.dataBase.trackDao.insert(Track(null, 22.53, 113.93, fixTime, 5f, 1))
        // Clearing the started flag and the first-run flag makes the tap below show the upload
        // prompt.
        PreUtil("rundata").setValue("sp_start_run_status", false)
        PreUtil("sp_name_app").setValue("sp_app_run_first", false)
        view.findViewById<View>(R.id.iv_run).performClick()
        assertTrue(dialogTexts().any { it.startsWith("您还有未上传的跑步成绩") })
        // Cancelling the prompt discards the stored track, so the count becomes 0, and the run
        // still starts.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        waitUntil { tab.activity!!.started()?.component?.className == RunningActivity::class.java.name }
        assertEquals(0L, app.dataBase.trackDao.count())
        // The tab's map view goes with it.
        val map = view.findViewById<MapView>(R.id.mapView).map
        // The tab's map holds one marker; removing the fragment must leave the map with none.
        assertEquals(1, map.markers.size)
        tab.activity!!.supportFragmentManager.beginTransaction().remove(tab).commitNow()
        assertTrue(map.markers.isEmpty())
    }

    @Test
    fun j16_runRecordedStoppedAndUploaded() {
        // A start time 12 minutes back lets the run be stopped straight away with a valid length.
        val running = startRun(minutesAgo = 12)
        walk(laps = 2)
        // Two laps of about 1.28 km each give roughly 2.56 km, above the 2000 m checked here.
        assertTrue(RunningServiceImpl.getRunDistance() >= 2000)
        // The running screen shows the distance as `d.dd` kilometres, for example 2.56.
        assertTrue(running.window.decorView.let { texts(it) }.any { it.matches(Regex("\\d\\.\\d\\d")) && it.toDouble() >= 2.0 })
        // A long press on stop is what ends the run; the service stops and the stored track points
        // are cleared.
        running.findViewById<View>(R.id.ll_stop).performLongClick()
        val result = waitForStart(running, RunResultActivity::class.java)
        // State "1" is passed to the result screen for a run that is accepted.
        assertEquals("1", result.getStringExtra("state"))
        assertFalse(RunningServiceImpl.isRuning())
        assertEquals(0L, app.dataBase.trackDao.count())
        // The record is fetched back from the server to confirm the upload; 10003 is passed as the
        // call's second argument as it stands.
        val record = ApiClient.instance.schoolApi.getOnceRunRecord(result.getLongExtra("recordid", 0), 10003).blockingFirst().data!!
        assertEquals("1", record.recored!!.runStatus)
        // Track points are stored longitude first, so the first point begins with the 113.9
        // longitude of the campus.
        assertTrue(record.trackPoint!!.startsWith("[\"113.9"))
    }

    @Test
    fun j16_tooShortRunRefused() {
        // Two minutes and no laps make the stop fail with the time error instead of uploading.
        val running = startRun(minutesAgo = 2)
        walk(laps = 0)
        running.findViewById<View>(R.id.ll_stop).performLongClick()
        assertTrue(dialogTexts().contains(running.getString(R.string.run_submit_error_time)))
        // The OK button continues the run: the progress ring goes back to 0 while the service and
        // stored points remain.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()   // 继续跑步
        assertEquals(0f, running.findViewById<CircleProgress>(R.id.progress_circular).value)
        assertTrue(RunningServiceImpl.isRuning())
        assertTrue(app.dataBase.trackDao.count() > 0)
    }

    @Test
    fun j17_result_j18_track() {
        val id = uploadedRun()
        // `from = true` is the same flag the records list sets when it opens a result.
        val result = Robolectric.buildActivity(RunResultActivity::class.java, Intent()
                .putExtra("recordid", id).putExtra("state", "1").putExtra("from", true)).setup().get()
        waitUntil { result.window.decorView.text(R.id.tv_user_name).isNotEmpty() }
        val view = result.window.decorView
        assertEquals("本次跑步达到考核要求，已计入有效成绩", view.text(R.id.tv_runrecordresult_runstate))
        assertEquals("王强", view.text(R.id.tv_user_name))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_check_y).visibility)
        val map = result.findViewById<MapView>(R.id.mapView).map
        // The route polyline and the campus polygon are drawn asynchronously, so the test waits
        // for both.
        waitUntil { map.polylines.isNotEmpty() && map.polygons.isNotEmpty() }
        // sharing a screenshot asks for the screen capture
        result.findViewById<View>(R.id.img_share).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_screenshot).performClick()
        // The screenshot option starts an activity for result with request code 1.
        assertEquals(1, shadowOf(result).nextStartedActivityForResult.requestCode)
        result.findViewById<View>(R.id.img_back).performClick()
        assertTrue(result.isFinishing)

        // The track screen takes the record id as an `Int` extra, while the result screen takes a
        // `Long`.
        val track = Robolectric.buildActivity(TrackActivity::class.java, Intent().putExtra("intent_run_record_id", id.toInt())).setup().get()
        val trackMap = track.findViewById<MapView>(R.id.mapView).map
        waitUntil { trackMap.polylines.isNotEmpty() }
        // The track map shows two markers.
        assertEquals(2, trackMap.markers.size)
    }

    @Test
    fun j17_paceAndCampusOfAnEastCampusRun() {
        // 2 km in 11 minutes: 5.5 minutes a kilometre.
        val body = StudentRunRecordRequestBody(trackPoints = "[\"113.941000-22.531000\",\"113.943000-22.531500\"]", innerSchool = "1",
                runDistance = 2000, runTime = 11, userId = app.user!!.userId)
        val id = ApiClient.instance.schoolApi.saveRunRecordV2(body).blockingFirst().data!!.recordId!!.toLong()
        val result = Robolectric.buildActivity(RunResultActivity::class.java, Intent().putExtra("recordid", id).putExtra("state", "1")).setup().get()
        val map = result.findViewById<MapView>(R.id.mapView).map
        waitUntil { map.polylines.isNotEmpty() && map.polygons.isNotEmpty() }
        assertEquals("5'30''", result.window.decorView.text(R.id.tv_speed))
        // The polygon drawn must be the campus that contains the run's points, checked here with a
        // point between them.
        assertTrue(map.polygons.single().contains(LatLng(22.5312, 113.942)))
    }

    @Test
    fun j19_sportsRecords() {
        val id = uploadedRun()
        val records = Robolectric.buildActivity(SportsRecordActivity::class.java).setup().get()
        val runs = records.page<SportsRecordFragment>().view!!
        waitUntil { runs.list(R.id.recycler_view).adapter!!.itemCount > 0 && runs.text(R.id.tv_days).isNotEmpty() }
        // Measuring and laying out the list by hand makes row 0 get a view holder so that it can
        // be clicked.
        runs.list(R.id.recycler_view).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        runs.list(R.id.recycler_view).row(0).findViewById<View>(R.id.rv_itemrunrecord_watch).performClick()
        val open = records.started()!!
        assertEquals(RunResultActivity::class.java.name, open.component!!.className)
        assertEquals(id, open.getLongExtra("recordid", 0))
        assertTrue(open.getBooleanExtra("from", false))
        // the club tab
        records.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(1).performClick()
        // The second `SportsRecordFragment` in the manager is the club tab's page.
        val clubs = records.supportFragmentManager.fragments.filterIsInstance<SportsRecordFragment>()[1].view!!
        waitUntil { clubs.text(R.id.tv_run_valid).contains("累计参加俱乐部活动") }
    }

    @Test
    fun j20_rankings() {
        uploadedRun()
        val rank = Robolectric.buildActivity(RunRankActivity::class.java).setup().get()
        val week = rank.page<RunRankFragment>().view!!
        waitUntil { week.list(R.id.recycler_view).adapter!!.itemCount > 0 && week.text(R.id.tv_count).isNotEmpty() }
        // Rank and distance texts end in their fixed unit suffixes.
        assertTrue(week.text(R.id.tv_order).endsWith("名"))
        assertTrue(week.text(R.id.tv_distance).endsWith("公里"))
    }

    @Test
    fun j21_voiceCheck() {
        // The reminder is due 5 minutes into the run (the school's vocalVerifyTime).
        val running = startRun(minutesAgo = 0, secondsAgo = 295)
        var dialog: android.app.Dialog? = null
        // The last shown dialog with the verify prompt is kept in `dialog` so its OK button can be
        // pressed.
        waitUntil(20000) { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).contains("请进行语音验证") }.also { dialog = it } != null }
        // The reminder also starts `NotificationService`.
        assertNotNull(nextService(NotificationService::class.java))
        dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        val ask = shadowOf(running).nextStartedActivityForResult
        assertEquals(VocalVerifyActivity::class.java.name, ask.intent.component!!.className)
        // The verify screen is opened for result with request code 19, which `receiveResult` below
        // answers.
        assertEquals(19, ask.requestCode)
        // The student reads the numbers on the verify screen; the engine accepts them.
        val verify = Robolectric.buildActivity(VocalVerifyActivity::class.java, ask.intent).setup().get()
        idle(100)
        val hold = verify.findViewById<View>(R.id.btn_hold)
        // A press that a parent view cancels stops its recorder.
        val recorders = { Thread.getAllStackTraces().keys.count { it.name == "PcmRecorder" } }
        val before = recorders()
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, 10f, 10f, 0))
        // A cancelled press must leave the recorder thread count unchanged.
        assertEquals(before, recorders())
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The button is held for 1.2 s before release so there is audio for the engine to check.
        Thread.sleep(1200)
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0))
        waitUntil { verify.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)
        // A successful check stores status "1" in the run preferences; "0" is read when nothing is
        // stored.
        assertEquals("1", PreUtil("rundata").getValue<String>("sp_run_vocalverify_status", String::class, "0"))
        // Handing the OK result back to the running screen hides its verify prompt.
        shadowOf(running).receiveResult(ask.intent, Activity.RESULT_OK, null)
        waitUntil { running.findViewById<View>(R.id.tv_verify).visibility == View.GONE }
    }

    @Test
    fun j21_pressWithoutAVoiceprintIdLeavesNoWaitDialog() {
        // An empty voiceprint id is stored before the verify screen is built.
        PreUtil("sp_name_user").setValue("sp_user_voiceprint", "")
        val hold = Robolectric.buildActivity(VocalVerifyActivity::class.java).setup().get().findViewById<View>(R.id.btn_hold)
        idle(100)
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0))
        idle(1000)
        // After a press and release with no id, no dialog may be left showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun j35_keepAlive() {
        startRun(minutesAgo = 1)
        // The watchdog schedules the wake-up job, which schedules itself again and restarts the run service.
        Robolectric.buildService(WatchDogService::class.java).create().startCommand(0, 1)
        val jobs = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Exactly one job is pending, and its id is 2.
        assertEquals(2, jobs.allPendingJobs.single().id)
        // Clearing the started services makes `nextService` see only what the job itself starts.
        shadowOf(app).clearStartedServices()
        // `onStartJob` is called directly with no job parameters; it must start the run service
        // again.
        Robolectric.buildService(JobSchedulerService::class.java).create().get().onStartJob(null)
        assertNotNull(nextService(RunningServiceImpl::class.java))
        // Screen off with the app in the background: the one-pixel activity; screen on closes it.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(
                ActivityManager.RunningAppProcessInfo().apply { processName = app.packageName; importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED }))
        val receiver = WakeUpReceiver()
        // Screen off with the app in the background starts `SinglePixelActivity`.
        receiver.onReceive(app, Intent(Intent.ACTION_SCREEN_OFF))
        val pixel = shadowOf(app).nextStartedActivity
        assertEquals(SinglePixelActivity::class.java.name, pixel.component!!.className)
        val activity = Robolectric.buildActivity(SinglePixelActivity::class.java, pixel).setup().get()
        // Screen on must finish the one-pixel activity created from that intent.
        receiver.onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertTrue(activity.isFinishing)
        // Stopping the run cancels the job.
        RunningServiceImpl.stopService()
        idle(100)
        // Once the run service stops, the scheduled job must be cancelled.
        assertTrue(jobs.allPendingJobs.isEmpty())
        // The voice-check reminder on a locked screen opens MessageActivity.
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setKeyguardLocked(true)
        // With the keyguard locked, the `message_receiver` broadcast starts `MessageActivity`.
        MessageReceiver().onReceive(app, Intent("message_receiver"))
        assertEquals(MessageActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    // ---------------------------------------------------------------- the run, as the student does it

    private fun campusTab(): CampusRunFragment {
        val home = openHome()
        waitUntil { PreUtil("sp_name_app").getStandard() != null }
        // The second tab child is the campus-run tab.
        home.findViewById<ViewGroup>(R.id.home_tab).getChildAt(1).performClick()
        val tab = home.page<CampusRunFragment>()
        // A first fix lets the tab resolve and show an address.
        fix(22.5300, 113.9300)
        waitUntil { tab.view!!.text(R.id.tv_address).isNotEmpty() }
        return tab
    }

    /**
     * Starts a run from the campus-run tab: the first tap asks for the battery whitelist, the second starts the
     * run; then the countdown, and the service as Android starts it. The start time is moved back by the given
     * time so that a run of that length can be stopped without waiting for it.
     */
    private fun startRun(minutesAgo: Int, secondsAgo: Int = 0): RunningActivity {
        val tab = campusTab()
        tab.view!!.findViewById<View>(R.id.iv_run).performClick()
        // The first tap only asks for the battery whitelist; being whitelisted lets the second tap
        // start the run.
        assertTrue(dialogTexts().any { it.contains("需要加入电池优化白名单") })
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        idle(100)
        tab.view!!.findViewById<View>(R.id.iv_run).performClick()
        var start: Intent? = null
        waitUntil { tab.activity!!.started()?.also { start = it }?.component?.className == RunningActivity::class.java.name }
        // The start intent must carry a location extra under the key `intent_locatoin`.
        assertNotNull(start!!.getParcelableExtra("intent_locatoin"))
        val running = Robolectric.buildActivity(RunningActivity::class.java, start).setup().also { activities += it }.get()
        // Waits until the confirm countdown is gone and the run preferences mark the run as
        // started.
        waitUntil { running.findViewById<View>(R.id.running_confirm).visibility == View.GONE && PreUtil("rundata").getValue<Boolean>("sp_start_run_status", Boolean::class, false) }
        // The start time is moved back: 12 minutes gives now minus 720,000 ms, and 0 minutes with
        // 295 seconds gives now minus 295,000 ms.
        PreUtil("rundata").setValue("sp_start_run_time", System.currentTimeMillis() - minutesAgo * 60_000L - secondsAgo * 1000L)
        // The service is started with the intent `RunningActivity` sent for it; any services
        // started before that are skipped.
        startService(nextService(RunningServiceImpl::class.java))
        return running
    }

    /** Runs laps of the main campus (about 1.28 km each) at 10 m/s, one GPS fix every 3 s. */
    private fun walk(laps: Int) {
        // The four corners of a square route around the main campus, taken in order.
        val corners = listOf(22.5295 to 113.9295, 22.5295 to 113.9325, 22.5325 to 113.9325, 22.5325 to 113.9295)
        // `laps * 4 + 1` points close each loop at the first corner; 2 laps give 9 points, and 0
        // laps give only the starting corner.
        val path = (0 until laps * 4 + 1).map { corners[it % 4] }
        fix(path[0].first, path[0].second)
        for (i in 1 until path.size) {
            val (a, b) = path[i - 1] to path[i]
            // Each side is split into 10 fixes 3 s apart, so 2 laps send 81 fixes, each followed
            // by a 2 s idle.
            val steps = 10
            for (s in 1..steps) fix(a.first + (b.first - a.first) * s / steps, a.second + (b.second - a.second) * s / steps)
        }
    }

    private fun fix(lat: Double, lon: Double) {
        // Advances the fix clock 3 s before each fix, which gives the speed the track distance and
        // time are built from.
        fixTime += 3000
        gpsFix(lat, lon, fixTime)
    }

    private fun uploadedRun(): Long {
        val running = startRun(minutesAgo = 12)
        walk(laps = 2)
        running.findViewById<View>(R.id.ll_stop).performLongClick()
        // Stops by long press and returns the uploaded record id from the result intent, or 0 if
        // the extra is missing.
        return waitForStart(running, RunResultActivity::class.java).getLongExtra("recordid", 0)
    }

    private fun waitForStart(activity: Activity, cls: Class<*>): Intent {
        var intent: Intent? = null
        // Started intents are consumed until one matches `cls`; the ones before it are discarded.
        waitUntil { activity.started()?.also { intent = it }?.component?.className == cls.name }
        return intent!!
    }

    private fun nextService(cls: Class<*>): Intent? {
        while (true) {
            // Drains started services until one matches `cls`, discarding the others, and returns
            // null once none are left.
            val next = shadowOf(app).nextStartedService ?: return null
            if (next.component?.className == cls.name) return next
        }
    }

    /**
     * The shown texts of the most recent dialog.
     */
    private fun dialogTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)
}

// ---------------------------------------------------------------- shared with RunRulesTest

/**
 * A new application per test, where a phone has one per process: drop what the last one left in singletons
 * (EventBus's main-thread poster stays stuck on a message the previous test's looper dropped).
 */
fun newProcessState() {
    // Closes the database connection so that the next login opens a new one.
    DaoManager.instance.closeConnection()
    // With the default instance cleared, the next `EventBus.getDefault()` builds a new bus.
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    // The `instance` field of each of these two singletons is cleared so the next use creates it
    // again.
    for (c in listOf(RunTrackManager::class.java, ScreenManager::class.java)) {
        c.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}

/** The phone: permissions granted, GPS on, and a player for the service's silent keep-alive sound. */
fun AppTest.phone() {
    // Location, storage and audio permissions are granted so the run and voice screens do not stop
    // to ask for them.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    // Every media file reports a duration of 86,400,000 ms (24 hours) and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(86_400_000, 0) }
}

/** Starts the run service as Android does, and waits for its location client (started on its next third second). */
fun AppTest.startService(intent: Intent?): RunningServiceImpl {
    // The service is created and then given one start command with flags 0 and start id 1.
    val service = Robolectric.buildService(RunningServiceImpl::class.java, intent).create().startCommand(0, 1).get()
    // The private `client` field of `RunTrackManager` is read by reflection; it stays null until
    // tracking has begun.
    val client = RunTrackManager::class.java.getDeclaredField("client").apply { isAccessible = true }
    waitUntil { client.get(RunTrackManager.getInstance(app)) != null }
    return service
}

/** One fix of the platform GPS provider, handed out by the AMap client on its next 2 s tick. */
fun AppTest.gpsFix(lat: Double, lon: Double, time: Long, accuracy: Float? = 5f) {
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = lat
        it.longitude = lon
        // A null accuracy leaves the location without an accuracy value.
        if (accuracy != null) it.accuracy = accuracy
        it.time = time
        // The current elapsed-realtime timestamp is set on each fix.
        it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
    // The 2 s idle gives the location client one tick to hand the fix on before the next one is
    // sent.
    idle(2000)
}

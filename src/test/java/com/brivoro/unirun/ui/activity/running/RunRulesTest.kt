/*
 * Drives the run's rules under Robolectric: fake GPS fixes go through gpsFix into
 * RunningServiceImpl, and TrackUtils reads the stored track back. Other tests cover the stop
 * checks of RunningActivity, the reminder and a new start of the service, a failed upload, and the
 * battery-optimisation prompt. runner() resets process state, logs in and stores the school's run
 * standard under sp_app_runstandard before every test. close() stops any service still running and
 * tears down the activity held in screen. The "rundata" and "sp_name_app" preferences carry the
 * start time, running flag and standard, so each test writes them before it builds the service or
 * screen.
 */
package com.brivoro.unirun.ui.activity.running

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.brivoro.unirun.AppTest
import com.brivoro.unirun.R
import com.brivoro.unirun.data.AreaData
import com.brivoro.unirun.data.Track
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.greendao.TrackDao
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.SchoolApi
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.ui.activity.home.PHONE3
import com.brivoro.unirun.ui.activity.home.started
import com.brivoro.unirun.ui.activity.home.texts
import com.brivoro.unirun.ui.activity.runresult.RunResultActivity
import com.brivoro.unirun.ui.activity.vocalverify.VocalVerifyActivity
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.TrackUtils
import io.reactivex.Observable
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.ConnectException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The rules the run rests on: the fix filter, smoothing and distance of RunningServiceImpl, TrackUtils, the stop checks. */
class RunRulesTest : AppTest() {

    /**
     * Fixed start point. north() and east() step away from it by whole metres, so segment lengths
     * and speeds are known.
     */
    private val start = LatLng(22.5300, 113.9300)
    /**
     * Clock for the fake fixes. fix() moves it 3000 ms per call, so 30 m between fixes is 10 m/s
     * and 100 m is about 33 m/s.
     */
    private var t = System.currentTimeMillis()
    /**
     * Kept so close() can destroy the activity even when a test fails midway. restart() clears it.
     */
    private var screen: ActivityController<RunningActivity>? = null

    @Before
    fun runner() {
        newProcessState()
        logIn(1, PHONE3, "123456")
        phone()
        // The standard is fetched through the app's own API client, so the stop checks read a
        // school standard unless a test removes or replaces it.
        PreUtil("sp_name_app").setValue("sp_app_runstandard", ApiClient.instance.schoolApi.getRunStandard(1).blockingFirst().data)
    }

    @After
    fun close() {
        // Stopping here keeps a running service from carrying over into the next test.
        if (RunningServiceImpl.isRuning()) RunningServiceImpl.stopService()
        // Tests that build no screen leave this null, and the chain then skips the teardown.
        screen?.pause()?.stop()?.destroy()
    }

    @Test
    fun fixFilterSmoothingAndDistance() {
        // The run is 60 s old, well short of the 300 s reminder, so only the fix rules act on the
        // fixes below.
        runService(secondsAgo = 60)
        // Copied with toList() so later fixes cannot change the snapshot that the rejected fixes
        // are compared with.
        val before = RunningServiceImpl.getTrackList().toList()
        fix(start, accuracy = null)                       // no accuracy: not a good first fix
        fix(start, accuracy = 30f)                        // worse than 20 m
        // Neither rejected fix added a point, so the list still equals the snapshot.
        assertEquals(before, RunningServiceImpl.getTrackList())
        fix(start)                                        // the start point
        val far = north(start, 100.0)
        fix(far)                                          // 100 m in 3 s: too fast, not drawn
        assertEquals(listOf(start.latitude to start.longitude), RunningServiceImpl.getTrackList().map { it.latitude to it.longitude })
        // The rejected jump adds no distance either.
        assertEquals(0, RunningServiceImpl.getRunDistance())
        val g = north(far, 30.0)
        fix(g)                                            // 10 m/s: drawn, fewer than 5 fixes so as it is
        assertEquals(g.latitude to g.longitude, RunningServiceImpl.getTrackList().last().let { it.latitude to it.longitude })
        // g lies 130 m north of start, so the expected distance is about 130 × 1.1 = 143 m,
        // truncated to whole metres.
        assertEquals((AMapUtils.calculateLineDistance(start, g) * 1.1).toInt(), RunningServiceImpl.getRunDistance())
        val h = east(g, 30.0)
        val i = east(h, 30.0)
        fix(h)
        fix(i)                                            // the 5th fix: weighted mean 1:2:3:6:4 of the last five
        // The rejected point far is still one of the five smoothed fixes, so the filter keeps it
        // for smoothing although it was never drawn.
        val fixes = listOf(start, far, g, h, i)
        // The weights sum to 1+2+3+6+4 = 16, the divisor below. The heaviest weight falls on h,
        // the fourth fix, not on the newest fix i.
        val weights = listOf(1, 2, 3, 6, 4)
        val smoothed = RunningServiceImpl.getTrackList().last()
        assertEquals(fixes.indices.sumOf { fixes[it].latitude * weights[it] } / 16, smoothed.latitude, 1e-7)
        assertEquals(fixes.indices.sumOf { fixes[it].longitude * weights[it] } / 16, smoothed.longitude, 1e-7)
        // the distance adds 1.1 x each drawn segment, kept in whole metres
        val drawn = RunningServiceImpl.getTrackList()
        // toInt() truncates after every segment, so fractions are lost per step: for example 142.9
        // gives 142, then 142 + 33.2 gives 175.
        assertEquals(drawn.zipWithNext().fold(0) { d, (a, b) -> (d + AMapUtils.calculateLineDistance(a, b) * 1.1).toInt() },
                RunningServiceImpl.getRunDistance())
        // the drawn points are the effective rows, cut to 7 places
        val rows = app.dataBase.trackDao.queryBuilder().where(TrackDao.Properties.Effective.eq(1)).list()
        // Each drawn point is exactly one row with Effective = 1, so rejected fixes never appear
        // among the effective rows.
        assertEquals(drawn.size, rows.size)
        // The stored value is cut, not rounded, to 7 decimals. Hence RoundingMode.DOWN and a
        // tolerance of zero.
        assertEquals(BigDecimal(smoothed.latitude).setScale(7, RoundingMode.DOWN).toDouble(), rows.last().latitude, 0.0)
    }

    @Test
    fun trackStringsDistanceAndInAreaShare() {
        val dao = app.dataBase.trackDao
        val inside = listOf(22.5300 to 113.9300, 22.5305 to 113.9305, 22.5310 to 113.9310, 22.5315 to 113.9315)
        // Four effective rows, 0.0005° apart on both axes, with times 1000 to 1003 and accuracy 5.
        inside.forEachIndexed { n, (lat, lon) -> dao.insert(Track(null, lat, lon, 1000L + n, 5f, 1)) }
        // A non-effective row, flag 0, lies far to the north-east, so the two string modes give
        // different output.
        dao.insert(Track(null, 22.6000, 113.9900, 2000L, 8f, 0))
        val utils = TrackUtils(app)
        // Each point is written as longitude-latitude-time-accuracy, with doubles in shortest form
        // (113.93, 22.53) and accuracy as 5.0. Argument 1 keeps only the effective rows.
        assertEquals("[\"113.93-22.53-1000-5.0\",\"113.9305-22.5305-1001-5.0\",\"113.931-22.531-1002-5.0\",\"113.9315-22.5315-1003-5.0\"]",
                utils.getTrackToString(1))
        // Argument 0 also includes the non-effective row, which is listed last here.
        assertTrue(utils.getTrackToString(0).endsWith(",\"113.99-22.6-2000-8.0\"]"))
        val segments = inside.map { LatLng(it.first, it.second) }.zipWithNext().map { (a, b) -> AMapUtils.calculateLineDistance(a, b) * 1.1f }
        // getDistance is expected to sum the 1.1-scaled float segments of the effective rows and
        // truncate once, unlike the service's per-segment truncation above.
        assertEquals(segments.sum().toInt(), utils.getDistance())
        // 80 % of the effective points in one school area
        AreaData.schoolBoundList = ApiClient.instance.schoolApi.getSchoolArea(1).blockingFirst().data!!.toMutableList()
        assertEquals("1", utils.pointsIsInArea(1))                       // 4 of 4
        dao.insert(Track(null, 22.6000, 113.9900, 3000L, 5f, 1))
        // 4 of 5 is exactly 80 % and still passes, so the threshold includes 80 %.
        assertEquals("1", utils.pointsIsInArea(1))                       // 4 of 5
        dao.insert(Track(null, 22.6001, 113.9901, 3001L, 5f, 1))
        // 4 of 6 is about 67 %, below 80 %, so the check fails.
        assertEquals("0", utils.pointsIsInArea(1))                       // 4 of 6
        // The failed check also fills AreaData.areaBody, whose text holds a double dash.
        assertTrue(AreaData.areaBody!!.contains("--"))
        dao.deleteAll()
        // With no rows at all the result is "0", not a pass, and the string below is an empty JSON
        // array.
        assertEquals("0", utils.pointsIsInArea(1))
        assertEquals("[]", utils.getTrackToString(1))
    }

    @Test
    fun stopChecksTimeThenDistanceThenVoiceCheck() {
        // 2 of the 10 minutes: the time is refused first, though the distance is short too
        var running = runningScreen(secondsAgo = 120)
        // The time check is made before the distance check, so with both failing only the time
        // message shows.
        assertEquals(running.getString(R.string.run_submit_error_time), stopMessage(running))
        // restart() stops the service and destroys the screen, so the next case builds both from
        // its own start time.
        restart()
        // 11 minutes and no distance
        running = runningScreen(secondsAgo = 660)
        // 660 s clears the time rule, so the zero distance is what is refused.
        assertEquals(running.getString(R.string.run_submit_error_distance), stopMessage(running))
        restart()
        // no standard kept: the voice check window is the default 10 minutes
        app.getSharedPreferences("sp_name_app", 0).edit().remove("sp_app_runstandard").commit()
        running = runningScreen(secondsAgo = 60)
        // At 60 s, inside the default window, the voice-check prompt is shown instead of the time
        // message.
        assertEquals(running.getString(R.string.run_notification_verify), stopMessage(running))
        restart()
        // a school asking 5 minutes and no distance: within vocalVerifyTime + 2 minutes the voice check is due
        PreUtil("sp_name_app").setValue("sp_app_runstandard", RunStandard().apply { boyOnceTimeMin = 5; vocalVerifyTime = 5 })
        // 360 s is past the 5-minute time rule and within 5 + 2 = 7 minutes, so the voice check
        // comes before the distance message.
        running = runningScreen(secondsAgo = 360)
        assertEquals(running.getString(R.string.run_notification_verify), stopMessage(running))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()      // 继续跑步
        // once verified, the run stops and is uploaded
        running.findViewById<View>(R.id.tv_confirm).performClick()
        val verify = shadowOf(running).nextStartedActivityForResult
        assertEquals(VocalVerifyActivity::class.java.name, verify.intent.component!!.className)
        // After RESULT_OK, the long press below stops the run with no further prompt, though the
        // distance is still zero.
        shadowOf(running).receiveResult(verify.intent, Activity.RESULT_OK, null)
        running.findViewById<View>(R.id.ll_stop_info).performLongClick()
        waitUntil { running.started()?.component?.className == RunResultActivity::class.java.name }
        // The service has ended by the time the result screen is started.
        assertTrue(!RunningServiceImpl.isRuning())
    }

    @Test
    fun remindAfterALateTickEndsWithTheServiceAndTheNextRunStartsAtNought() {
        val service = runService(secondsAgo = 297)                       // the reminder is due at 300 s
        // the phone slept: the next tick comes after 301 s, past the remind second
        RunningServiceImpl::class.java.getDeclaredField("mStartTimeMillis").apply { isAccessible = true }
                .setLong(null, System.currentTimeMillis() - 301_500)
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // The vibration shows the reminder still fired, although the exact remind second was
        // skipped.
        waitUntil { vibrator.isVibrating }
        service.onDestroy()                                               // killed: the looping vibration and ringtone end
        assertFalse(vibrator.isVibrating)
        RunningServiceImpl.stopService()
        // A fresh start time and the running flag are written, as a new run's start would leave
        // them, before the new service is created.
        app.getSharedPreferences("rundata", 0).edit().putLong("sp_start_run_time", System.currentTimeMillis())
                .putBoolean("sp_start_run_status", true).commit()
        Robolectric.buildService(RunningServiceImpl::class.java).create().startCommand(0, 1)
        assertEquals(0, RunningServiceImpl.getRunTime())                  // a new run, not the last one's 301 s
    }

    @Test
    fun failedUploadOfTheLongestRunIsReportedAndKept() {
        // One effective row gives the run a track to upload and to keep.
        app.dataBase.trackDao.insert(Track(null, 22.53, 113.93, System.currentTimeMillis(), 5f, 1))
        // Started 99 minutes ago, so the new service's first tick reaches the stop-and-upload
        // point.
        app.getSharedPreferences("rundata", 0).edit().putLong("sp_start_run_time", System.currentTimeMillis() - 99 * 60_000L)
                .putBoolean("sp_start_run_status", true).commit()
        // The screen is opened on the resumed run before the service starts.
        screen = Robolectric.buildActivity(RunningActivity::class.java, Intent().putExtra("intent_running_restart", 1)).setup()
        val api = ApiClient.instance.schoolApi                            // the upload finds no network
        // A dynamic proxy over SchoolApi forwards every call to the real client except
        // saveRunRecordV2, which fails with ConnectException. A null argument array is replaced
        // with an empty one for invoke.
        ApiClient.instance.schoolApi = Proxy.newProxyInstance(SchoolApi::class.java.classLoader, arrayOf(SchoolApi::class.java)) { _, m, a ->
            if (m.name == "saveRunRecordV2") Observable.error<Any>(ConnectException()) else m.invoke(api, *(a ?: arrayOf()))
        } as SchoolApi
        Robolectric.buildService(RunningServiceImpl::class.java).create().startCommand(0, 1)   // the 99th minute: stop and upload
        // Waits until the newest dialog's view texts include the network-timeout message.
        waitUntil { ShadowDialog.getLatestDialog()?.let { "网络连接超时,请检查你的网络设置" in texts(it.window!!.decorView) } == true }
        assertFalse(RunningServiceImpl.isRuning())
        // The track row survives the failed upload.
        assertEquals(1L, app.dataBase.trackDao.count())                   // kept, offered for upload later
    }

    @Test
    fun batteryWhitelistFromTheSettingsListStartsTheCountdown() {
        // Stored in screen so close() destroys it.
        val running = Robolectric.buildActivity(RunningActivity::class.java).setup().also { screen = it }.get()
        val ask = shadowOf(running).nextStartedActivityForResult
        // Opening the screen first asks directly to ignore battery optimisations.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.intent.action)
        // Cancelling that request brings up the dialog that offers the settings list.
        shadowOf(running).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()          // 设置: the general list
        val list = shadowOf(running).nextStartedActivityForResult
        // The app is whitelisted while the list is open, before its result arrives.
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(running).receiveResult(list.intent, Activity.RESULT_CANCELED, null)        // that list returns no result
        // Even after RESULT_CANCELED the screen hides running_confirm and sets the run flag, so it
        // checked the power manager again.
        waitUntil { running.findViewById<View>(R.id.running_confirm).visibility == View.GONE
                && PreUtil("rundata").getValue<Boolean>("sp_start_run_status", Boolean::class, false) == true }
    }

    // ---------------------------------------------------------------- helpers

    /** The run service as RunningPresenterImpl.startRun leaves it: start time, running flag, reminder. */
    private fun runService(secondsAgo: Int): RunningServiceImpl {
        // Writes a start time secondsAgo back, the running flag and a 300 s reminder before the
        // service starts, so the service picks up a run already going.
        app.getSharedPreferences("rundata", 0).edit().putLong("sp_start_run_time", System.currentTimeMillis() - secondsAgo * 1000L)
                .putBoolean("sp_start_run_status", true).putInt("sp_run_remind_time", 300).commit()
        val service = startService(Intent(app, RunningServiceImpl::class.java))
        // Returns only once the service counts at least secondsAgo, so callers see that run time
        // already reached.
        waitUntil { RunningServiceImpl.getRunTime() >= secondsAgo }
        return service
    }

    /** A run in progress, and its screen as MainActivity reopens it. */
    private fun runningScreen(secondsAgo: Int): RunningActivity {
        runService(secondsAgo)
        // intent_running_restart = 1 opens the screen on the run already in progress.
        screen = Robolectric.buildActivity(RunningActivity::class.java, Intent().putExtra("intent_running_restart", 1)).setup()
        return screen!!.get()
    }

    private fun restart() {
        // The service goes first, then the screen. screen is nulled so close() does not destroy it
        // a second time.
        RunningServiceImpl.stopService()
        screen!!.pause().stop().destroy()
        screen = null
    }

    private fun stopMessage(running: RunningActivity): String {
        // A long press on ll_stop runs the stop checks. The first non-empty text of the newest
        // dialog is taken as its message.
        running.findViewById<View>(R.id.ll_stop).performLongClick()
        return texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it.isNotEmpty() }
    }

    private fun fix(p: LatLng, accuracy: Float? = 5f) {
        // Each fix comes 3 s after the previous one, so the metres between fixes divided by 3 give
        // the speed.
        t += 3000
        // A null accuracy is passed through unchanged for the missing-accuracy case.
        gpsFix(p.latitude, p.longitude, t, accuracy)
    }

    /**
     * About 111,320 m per degree of latitude, so 30 m is about 0.000269°.
     */
    private fun north(p: LatLng, m: Double) = LatLng(p.latitude + m / 111_320.0, p.longitude)

    /**
     * A degree of longitude shrinks with cos(latitude). At 22.53° it is about 111,320 × 0.924 ≈
     * 102,800 m.
     */
    private fun east(p: LatLng, m: Double) = LatLng(p.latitude, p.longitude + m / (111_320.0 * Math.cos(Math.toRadians(p.latitude))))
}

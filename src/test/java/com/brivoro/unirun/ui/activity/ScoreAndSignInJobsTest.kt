/*
 * Drives the sign-in, appeal, sports-score, physical-test, skill, attendance, timetable and
 * voiceprint screens under Robolectric. Each test logs in through student(), opens a screen with
 * open(), and polls with waitUntil until asynchronous responses have filled the views. Location
 * comes from fix(), which reports a GPS position through the shadow LocationManager. Backend state
 * carries from test to test: the sign-back in j26 decides what j27 finds. The rule tests skip the
 * backend and feed data in directly, by calling presenter methods or by reflection on private
 * members, to check formatting, bounds and weighting.
 */
package com.brivoro.unirun.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.brivoro.unirun.AppTest
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.SignInTf
import com.brivoro.unirun.entities.SportsScoreStudentVO
import com.brivoro.unirun.entities.StudentSemesterSportsScoreShowVO
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.ui.activity.appeal.AppealActivity
import com.brivoro.unirun.ui.activity.attendance.AttendanceActivity
import com.brivoro.unirun.ui.activity.institutionalscore.InstitutionalScoreActivity
import com.brivoro.unirun.ui.activity.signin.SignInActivity
import com.brivoro.unirun.ui.activity.skillassessment.SkillAssessmentActivity
import com.brivoro.unirun.ui.activity.sportclass.SportClassActivity
import com.brivoro.unirun.ui.activity.sportscore.SportScoreActivity
import com.brivoro.unirun.ui.activity.vocalenroll.VocalEnrollActivity
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.widget.radarview.RadarView
import com.huantansheng.easyphotos.AlbumPickActivity
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Jobs J26-J33 driven through their screens against the backend stand-in, then the rules they rest on.
 * Runs in name order: sign-in and sign-back (j26) use the seeded sessions before the appeal (j27) does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ScoreAndSignInJobsTest : AppTest() {

    // Seeded students: 张伟 (10001, male, with grades, exams and a physical test), 李娜 (10002), 王强 (10003, no scores).
    private val zhang = "13800000001"
    /**
     * Each phone is also a key in student()'s password map, so calling student() with any other
     * phone fails in Map.getValue with NoSuchElementException.
     */
    private val li = "13800000002"
    private val wang = "13800000003"

    // ---------------------------------------------------------------- jobs

    @Test
    fun j26_signInAndSignBack() {
        student(zhang)
        var sign = open(SignInActivity::class.java)
        // The SignInTf is read from preferences only after this label appears, because the test
        // relies on the screen having stored the session under sp_sign_in_if by then.
        waitUntil { sign.text(R.id.tv_appeal) == sign.getString(R.string.sign_in_no) }
        val tf = PreUtil("sp_name_app").getValue<SignInTf>("sp_sign_in_if", SignInTf::class, null)
        // a kilometre north of the venue: the button stays gray
        fix(tf.latitude!!.toDouble() + 0.009, tf.longitude!!.toDouble())
        waitUntil { sign.text(R.id.tv_error) == sign.getString(R.string.sign_in_range_err_location) }
        // A button without a click listener is how this screen leaves sign-in unavailable, so the
        // test checks for listeners rather than for an enabled state.
        assertTrue(!sign.findViewById<View>(R.id.tv_sign_in).hasOnClickListeners())
        fix(tf.latitude!!.toDouble(), tf.longitude!!.toDouble())
        // Moving back to the session's own coordinates makes the screen attach the listener.
        waitUntil { sign.findViewById<View>(R.id.tv_sign_in).hasOnClickListeners() }
        assertTrue(!sign.shown(R.id.tv_error))
        sign.tap(R.id.tv_sign_in)
        waitUntil { sign.shown(R.id.layout_success) }
        // substring(11, 16) takes HH:mm out of a "yyyy-MM-dd HH:mm:ss" end time. For example,
        // "2026-05-03 09:30:00" becomes "09:30".
        assertEquals("请于${tf.endTime!!.substring(11, 16)}后进行签退", sign.text(R.id.tv_back_time))
        // The backend reports "3" for the session once the student has signed in, as the sign-back
        // rule test below also assumes.
        assertEquals("3", signStatus())

        student(li)
        sign = open(SignInActivity::class.java)
        // The second student's seeded session is waiting for a sign-back, so the label reads
        // sign_back_no instead.
        waitUntil { sign.text(R.id.tv_appeal) == sign.getString(R.string.sign_back_no) }
        val back = PreUtil("sp_name_app").getValue<SignInTf>("sp_sign_in_if", SignInTf::class, null)
        fix(back.latitude!!.toDouble(), back.longitude!!.toDouble())
        waitUntil { sign.findViewById<View>(R.id.tv_sign_in).hasOnClickListeners() }
        sign.tap(R.id.tv_sign_in)
        // Sign-back needs a confirmation dialog. The test waits for its confirm view before
        // clicking it.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        waitUntil { sign.text(R.id.tv_sign_in) == sign.getString(R.string.sign_in) }
        // The test asserts only that the status has left "2", not which value it now has.
        assertTrue(signStatus() != "2")
    }

    @Test
    fun j27_appeal() {
        // after j26's sign-back, 李娜's next session (seeded 3 minutes before the backend's start) is in its sign-in window
        student(li)
        // Opening a fresh SignInActivity loads the student's next session, whose appeal link
        // becomes visible.
        val sign = open(SignInActivity::class.java)
        waitUntil { sign.shown(R.id.tv_appeal) }
        sign.tap(R.id.tv_appeal)
        assertEquals(sign.getString(R.string.sign_in_appeal_title), sign.text(R.id.tv_title))
        // tv_to_appeal starts AppealActivity and finishes this screen. AppealActivity is then
        // built from the intent that started() captures.
        sign.tap(R.id.tv_to_appeal)
        val appeal = open(AppealActivity::class.java, started(sign))
        assertTrue(sign.isFinishing)
        // Submitting with no photo stops at a toast and starts nothing.
        appeal.tap(R.id.tv_submit)
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast())
        pickPhoto(appeal)
        appeal.findViewById<EditText>(R.id.et_reason).setText("定位偏差")
        // The counter counts characters, so the four-character reason gives 4.
        assertEquals("已输入4字", appeal.text(R.id.tv_num))
        appeal.tap(R.id.tv_submit)
        // A successful submit returns to SignInActivity and finishes the appeal screen.
        assertEquals(SignInActivity::class.java.name, started(appeal).component!!.className)
        assertTrue(appeal.isFinishing)
    }

    @Test
    fun j28_sportsScore() {
        student(zhang)
        val score = open(SportScoreActivity::class.java)
        // the current term's record lands in the second column whether or not last term's is in this school year
        waitUntil { score.text(R.id.tv_secondscore) == "83.50" }
        assertEquals("良好", score.text(R.id.tv_secondpass))
        assertEquals("82.00分  |  良好", score.text(R.id.tv_constitution_second))
        assertEquals("90.00分  |  优秀", score.text(R.id.tv_healthknowledge_second))
        assertEquals("77.50分  |  及格", score.text(R.id.tv_outside_second))
    }

    @Test
    fun j29_physicalTest() {
        student(zhang)
        val test = open(InstitutionalScoreActivity::class.java)
        // Waiting on the BMI text means the physical-test response has been bound before the other
        // fields are read.
        waitUntil { test.text(R.id.tv_bmi_value) == "22.4 kg/m²" }
        assertEquals("100分", test.text(R.id.tv_bmi_score))
        assertEquals("1000米跑", test.text(R.id.tv_run))
        assertEquals("引体向上", test.text(R.id.tv_name))
        assertEquals("10 次", test.text(R.id.tv_pull_ups_value))
        assertEquals("175.0 cm", test.text(R.id.tv_height))
        // The radar keeps a fixed item order. The BMI score of 100 shown above appears as the
        // fourth value.
        val radar = test.findViewById<RadarView>(R.id.radarView).dataList
        assertEquals(listOf("50米跑", "立定跳远", "肺活量", "BMI", "坐位体前屈", "引体向上", "1000米跑"), radar.map { it.title })
        assertEquals(listOf(80.0, 80.0, 85.0, 100.0, 80.0, 76.0, 80.0), radar.map { it.value })
    }

    @Test
    fun j30_skillAssessment() {
        student(zhang)
        val skill = open(SkillAssessmentActivity::class.java)
        // 70% of the mean of 85 and 78 plus 30% of 90
        waitUntil { skill.text(R.id.tv_score) == "84.05" }
        assertEquals("良好", skill.text(R.id.tv_status))
        assertEquals("运动技能 [70%]", skill.text(R.id.tv_action_percent))
        assertEquals(2, skill.findViewById<RecyclerView>(R.id.recycler_view2).adapter!!.itemCount)
        assertEquals(1, skill.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals("张伟", skill.text(R.id.tv_student_name))
    }

    @Test
    fun j31_attendance() {
        student(zhang)
        val att = open(AttendanceActivity::class.java)
        // a late arrival (1.00) and a truancy (2.00) out of 10.00
        waitUntil { att.text(R.id.tv_score) == "已扣3.00分 剩余7.00分" }
        assertEquals("1次", att.text(R.id.tv_be_late))
        assertEquals("1次", att.text(R.id.tv_absentee))
        assertEquals(2, att.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // the timetable request may still be on its way: tap again until the popup opens
        waitUntil { att.tap(R.id.tv_curriculum); shadowOf(app).latestPopupWindow != null }
        val curriculum = shadowOf(app).latestPopupWindow.contentView
        assertEquals("体育老师：刘老师", curriculum.text(R.id.tv_teacher))
        assertEquals(2, curriculum.findViewById<RecyclerView>(R.id.recycler_single_class_time).adapter!!.itemCount)
        assertEquals(1, curriculum.findViewById<RecyclerView>(R.id.recycler_double_class_time).adapter!!.itemCount)
        att.tap(R.id.iv_question)
        // The rates popup is looked up among the views attached to the window manager. last()
        // picks the newest view that has tv_kk, and its 2.00 matches the truancy deduction counted
        // above.
        val rates = Shadow.extract<ShadowWindowManagerImpl>(att.windowManager).views.mapNotNull { it.findViewById<TextView>(R.id.tv_kk) }.last()
        assertEquals("旷课单次扣 2.00", rates.text.toString())
    }

    @Test
    fun j31_deductionUnderOnePoint() {
        // 王强's one clothing deduction of 50 hundredths shows its value in the list
        student(wang)
        val rows = open(AttendanceActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows.adapter!!.itemCount > 0 }
        // Under Robolectric the RecyclerView has no layout until measure and layout run, and
        // findViewHolderForAdapterPosition returns null until then.
        rows.apply { measure(0, 0); layout(0, 0, 1080, 2000) }
        // The deduction keeps both decimals in the row instead of being rounded to a whole point.
        assertEquals("0.50", rows.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.tv_status))
    }

    @Test
    fun j32_timetable() {
        student(zhang)
        val table = open(SportClassActivity::class.java)
        // Polling on tv_class22 waits for the timetable to be bound. The other cells are checked
        // after that.
        waitUntil { table.text(R.id.tv_class22).isNotEmpty() }
        assertEquals("篮球选项课\n(单周)", table.text(R.id.tv_class22))
        // one single-week and one double-week class at the same time share the cell
        assertEquals("篮球选项课\n(单周、双周）", table.text(R.id.tv_class43))
        assertTrue(table.text(R.id.tv_weeknow).matches(Regex("本周第\\d+周\\((单周|双周)\\)")))
        // Tapping ll_get leaves the already shown cell text unchanged.
        table.tap(R.id.ll_get)
        assertEquals("篮球选项课\n(单周)", table.text(R.id.tv_class22))
    }

    @Test
    fun j33_voiceprintEnrolment() {
        student(li)
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
        val enrol = open(VocalEnrollActivity::class.java)
        // The prompt is ready when the counter shows pass 1 of 5 and tv_content holds 8
        // characters.
        waitUntil { enrol.text(R.id.tv_count) == "当前第  1/5  次" && enrol.text(R.id.tv_content).length == 8 }
        // A press that a parent view cancels stops its recorder.
        val recorders = { Thread.getAllStackTraces().keys.count { it.name == "PcmRecorder" } }
        val before = recorders()
        enrol.findViewById<View>(R.id.iv_hold).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        enrol.findViewById<View>(R.id.iv_hold).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        // If the cancelled press had left its recorder running, the thread count would be one
        // higher than before.
        assertEquals(before, recorders())
        for (pass in 1..5) {
            val digits = enrol.text(R.id.tv_content)
            hold(enrol.findViewById(R.id.iv_hold))
            // The fifth pass goes to the success layout instead of a sixth count, so the counter
            // and the new prompt are checked only after passes 1 to 4.
            if (pass < 5) {
                waitUntil { enrol.text(R.id.tv_count) == "当前第  ${pass + 1}/5  次" }
                // Each pass gets a new prompt, so the digits must differ from the previous ones.
                assertTrue(enrol.text(R.id.tv_content) != digits)
            }
        }
        waitUntil { enrol.shown(R.id.layout_success) }
        // The backend status is polled directly until enrolment has registered as "1".
        waitUntil { ApiClient.instance.vocalVerifyApi.getVocalStatus(app.user!!.userId).blockingFirst().data!!.vocalStatus == "1" }
        enrol.tap(R.id.iv_finish)
        assertTrue(enrol.isFinishing)
    }

    // ---------------------------------------------------------------- rules

    @Test
    fun sportsScoreGradesAndYearTotal() {
        student(wang)
        val score = open(SportScoreActivity::class.java)
        // The third student has no scores. Waiting for the empty page lets the screen's own
        // request finish before the test injects its record.
        waitUntil { emptyPage(score) }
        fun term(year: Int, test: Int, action: Int, health: Int, learn: Int, club: Int, unirun: Int, total: Int) =
                StudentSemesterSportsScoreShowVO().apply {
                    yearSemester = year; testScore = test; actionScore = action; healthScore = health; learnScore = learn
                    clubScore = club; unirunScore = unirun; semesterScore = total
                    testPercent = 20; actionPercent = 20; healthPercent = 10; learnPercent = 10; clubPercent = 20; unirunPercent = 20
                }
        val vo = SportsScoreStudentVO().apply {
            // Values are in hundredths, with -1 for a missing item. 9000 and 6000 fall on the 优秀
            // and 及格 bounds, 8999 falls just under 90, and the total 5999 falls just under 60.
            list = listOf(term(20251, 9000, 8999, 6000, -1, 7000, 7600, 5999), term(20252, 8200, 8500, 9000, 8800, 7500, -1, 8350))
        }
        // sportsScore and getScore are private members reached by name, so renaming either breaks
        // this test at runtime.
        SportScoreActivity::class.java.getDeclaredField("sportsScore").apply { isAccessible = true }.set(score, vo)
        SportScoreActivity::class.java.getDeclaredMethod("getScore").apply { isAccessible = true }.invoke(score)
        // each bound is inclusive; -1 is "no assessment"; the outside line is the mean of club and run, or the one present
        assertEquals("90.00分  |  优秀", score.text(R.id.tv_constitution_first))
        assertEquals("89.99分  |  良好", score.text(R.id.tv_motion_first))
        assertEquals("60.00分  |  及格", score.text(R.id.tv_healthknowledge_first))
        assertEquals("暂无考核内容", score.text(R.id.tv_classroomperformance_first))
        // The first term's club score 7000 and run score 7600 average to 7300, which shows as
        // 73.00. The second term has no run score, so its club score 7500 stands alone as 75.00.
        assertEquals("73.00分  |  及格", score.text(R.id.tv_outside_first))
        assertEquals("75.00分  |  及格", score.text(R.id.tv_outside_second))
        assertEquals("不及格", score.text(R.id.tv_firstpass))
        // both terms averaged under the first term's weights, a lone term's item under its own:
        // 17.2 + 17.499 + 7.5 + 8.8 + 14.5 + 15.2
        assertTrue(score.shown(R.id.ll0))
        // For example, the action item averages 8999 and 8500 to 8749.5 hundredths, and 87.495 ×
        // 20% = 17.499. The sum 80.699 is shown rounded to two decimals as 80.70.
        assertEquals("80.70", score.text(R.id.tv_totalscore))
        assertEquals("良好", score.text(R.id.tv_totalpass))
    }

    @Test
    fun pagesWithoutData() {
        student(wang)
        val test = open(InstitutionalScoreActivity::class.java)
        waitUntil { emptyPage(test) }
        val score = open(SportScoreActivity::class.java)
        waitUntil { emptyPage(score) }
        val skill = open(SkillAssessmentActivity::class.java)
        waitUntil { emptyPage(skill) }
        assertTrue(skill.shown(R.id.tv_null) && skill.shown(R.id.tv_null2))
        // With no data the skill page shows a score of 0.00, which grades 不及格.
        assertEquals("0.00", skill.text(R.id.tv_score))
        assertEquals("不及格", skill.text(R.id.tv_status))
        // 王强's attendance: one clothing deduction (0.50) today
        val att = open(AttendanceActivity::class.java)
        // Today's deduction is shown with one decimal, while tv_score uses two: 10.00 − 0.50 =
        // 9.50.
        waitUntil { att.text(R.id.tv_deduct_today) == "0.5" }
        assertEquals("已扣0.50分 剩余9.50分", att.text(R.id.tv_score))
        assertEquals("1次", att.text(R.id.tv_fancy_dress))
    }

    @Test
    fun signWindowShownBeforeItOpens() {
        student(wang)
        val sign = open(SignInActivity::class.java)
        // The third student has no session, so the screen shows sign_in_range_err_null before the
        // test feeds sessions to the presenter.
        waitUntil { sign.text(R.id.tv_error) == sign.getString(R.string.sign_in_range_err_null) }
        val presenter = sign.mPresenter
        // For activity type "1" the window is ten minutes either side of the start. A start of
        // 08:00 gives 07:50-08:10, and the date is shown as MM月dd日.
        presenter.signIn(SignInTf(activityId = 1, signStatus = "0", activityType = "1",
                startTime = "2026-05-03 08:00:00", endTime = "2026-05-03 09:30:00", latitude = "22.53", longitude = "113.93"))
        assertEquals("05月03日07:50-08:10签到", sign.text(R.id.tv_error))
        // For activity type "2" the window runs from the start until continueTime minutes before
        // the end. The end 09:00 minus 30 minutes gives 07:00-08:30.
        presenter.signIn(SignInTf(activityId = 2, signStatus = "0", activityType = "2", continueTime = 30,
                startTime = "2026-05-03 07:00:00", endTime = "2026-05-03 09:00:00", latitude = "22.53", longitude = "113.93"))
        assertEquals("05月03日07:00-08:30签到", sign.text(R.id.tv_error))
        assertEquals(sign.getString(R.string.sign_in), sign.text(R.id.tv_sign_in))
        assertTrue(!sign.shown(R.id.tv_appeal))
    }

    @Test
    fun signBackOnlyInsideTheFenceOnceTheWaitIsOver() {
        student(wang)
        // The controller is kept so that the test can drive pause, stop and destroy at the end.
        val screen = Robolectric.buildActivity(SignInActivity::class.java).setup()
        val sign = screen.get()
        waitUntil { sign.text(R.id.tv_error) == sign.getString(R.string.sign_in_range_err_null) }
        // signed in, with the sign-back time already past on this phone's clock; the data comes in twice, as after each sign
        val ended = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - 3600000))
        repeat(2) { sign.mPresenter.signIn(SignInTf(activityId = 1, signStatus = "3", activityType = "1", endTime = ended, latitude = "22.53", longitude = "113.93")) }
        // The GPS position is reported again on every poll, so a location client that starts late
        // still receives one.
        waitUntil { fix(22.53, 113.93); sign.findViewById<View>(R.id.tv_sign_in).hasOnClickListeners() }
        assertEquals(sign.getString(R.string.sign_back), sign.text(R.id.tv_sign_in))
        // walking a kilometre away takes the button back
        fix(22.539, 113.93)
        waitUntil { sign.text(R.id.tv_error) == sign.getString(R.string.sign_in_range_err_location) }
        assertTrue(!sign.findViewById<View>(R.id.tv_sign_in).hasOnClickListeners())
        // closing the screen stops every location client and fence it started
        screen.pause().stop().destroy()
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Once the screen is destroyed, no GPS listener remains registered with the shadow
        // LocationManager.
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun appealSendsThePhotosLeftInTheList() {
        student(li)
        // Storing a session in preferences gives AppealActivity the record it needs without
        // opening SignInActivity first.
        PreUtil("sp_name_app").setValue("sp_sign_in_if", SignInTf(activityId = 1, signStatus = "1", latitude = "22.53", longitude = "113.93"))
        val appeal = open(AppealActivity::class.java)
        repeat(3) { pickPhoto(appeal) }
        val photos = appeal.findViewById<RecyclerView>(R.id.recycler_view)
        // Three photos plus the trailing add row give 4 items.
        assertEquals(4, photos.adapter!!.itemCount)
        // Deleting row 0 removes one picked photo. The adapter still holds the other two and the
        // add row.
        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_del).performClick()
        appeal.findViewById<EditText>(R.id.et_reason).setText("定位偏差")
        appeal.tap(R.id.tv_submit)
        @Suppress("UNCHECKED_CAST")
        val parts = appeal.mPresenter.javaClass.getDeclaredField("parts").apply { isAccessible = true }.get(appeal.mPresenter) as List<MultipartBody.Part>
        assertEquals(2, parts.size)
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as a seeded student with the seed's password. */
    private fun student(phone: String) {
        // The password is looked up by phone, so an unknown phone throws before logIn is called.
        logIn(1, phone, mapOf(zhang to "run123456", li to "girl2024", wang to "123456").getValue(phone))
        // Location permissions are granted on every login, because the sign-in screen reads the
        // position.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * This makes a blocking call to the backend for the logged-in student's current session,
     * independent of what the screen shows.
     */
    private fun signStatus() = ApiClient.instance.signInApi.getSignInTf(app.user!!.studentId!!).blockingFirst().data!!.signStatus

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

    private fun started(from: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so each call returns the
        // next activity started and not one already seen.
        waitUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle(0)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** MyPageManager hides the content and shows its empty view (the home_page_empty text). */
    private fun emptyPage(a: Activity): Boolean {
        val frame = a.findViewById<View>(R.id.root_view).parent as ViewGroup
        return (0 until frame.childCount).map { frame.getChildAt(it) }
                .any { it is TextView && it.visibility == View.VISIBLE && it.text == a.getString(R.string.home_page_empty) }
    }

    /** A GPS fix, as the device's location provider would report it; lets a location interval pass. */
    private fun fix(lat: Double, lng: Double) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Enabling the provider on every call keeps the simulated location from being dropped as
        // coming from a disabled provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // The time and elapsed-realtime stamps are set to now, so the position reads as
            // current rather than stale.
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        idle(2100)
    }

    /** Holds the talk button for long enough to record a pass, then lets it go. */
    private fun hold(button: View) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The wait is real time, not a looper idle, because recording runs on its own thread. The
        // up event carries an event time of 800 to match.
        Thread.sleep(800)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle(0)
    }

    /** iv_add opens the album, which hands back one JPEG. */
    private fun pickPhoto(appeal: Activity) {
        val list = appeal.findViewById<RecyclerView>(R.id.recycler_view)
        // The last row of the photo list holds iv_add, so clicking it always goes through the add
        // cell.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.iv_add).performClick()
        val toAlbum = started(appeal)
        val album = Robolectric.buildActivity(AlbumPickActivity::class.java, toAlbum).setup().get()
        // The album's own picker result, a file Uri, is fed back to the album. Its RESULT_OK
        // result is then passed to the appeal screen for the intent that opened the album.
        shadowOf(album).receiveResult(started(album), Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg())))
        shadowOf(appeal).receiveResult(toAlbum, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        idle(0)
        // The list is laid out again so that later lookups by adapter position find the new rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 400)
    }

    /**
     * System.nanoTime() makes each file name unique, so picking several times writes several
     * distinct JPEGs into the cache directory.
     */
    private fun jpeg(): File = File(app.cacheDir, "venue${System.nanoTime()}.jpg").apply {
        outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}

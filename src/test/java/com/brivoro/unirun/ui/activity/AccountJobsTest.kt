/*
 * Drives the account screens under Robolectric as a user would: each job opens an activity, types
 * into its fields, taps views, follows the intents it starts and checks the screens, toasts and
 * backend records that result. The check tests submit missing or wrong input and assert the alert
 * or toast for each rule in the order the screen applies them. The helpers at the end wrap view
 * work, pickers, dialogs and album results, and poll through waitUntil because backend replies
 * arrive asynchronously. Accounts made by account persist across test methods, so a test logs in
 * with whatever phone and password an earlier one left.
 */
package com.brivoro.unirun.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.brivoro.unirun.AppTest
import com.brivoro.unirun.Constants
import com.brivoro.unirun.MainActivity
import com.brivoro.unirun.R
import com.brivoro.unirun.data.FlagRunning
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.LoginBody
import com.brivoro.unirun.network.body.RegistBody
import com.brivoro.unirun.network.settings.response.ApiException
import com.brivoro.unirun.network.settings.response.Code
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.ui.activity.changephone.ChangePhoneActivity
import com.brivoro.unirun.ui.activity.changepwd.ChangePasswordActivity
import com.brivoro.unirun.ui.activity.completeinfo.CompleteInfoActivity
import com.brivoro.unirun.ui.activity.feedback.FeedbackActivity
import com.brivoro.unirun.ui.activity.forgetpwd.ForgetPassWordActivity
import com.brivoro.unirun.ui.activity.helpfeedback.HelpFeedbackActivity
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.activity.login.LoginActivity
import com.brivoro.unirun.ui.activity.regist.RegistActivity
import com.brivoro.unirun.ui.activity.running.RunningActivity
import com.brivoro.unirun.ui.activity.settings.SettingsActivity
import com.brivoro.unirun.ui.activity.success.SuccessActivity
import com.brivoro.unirun.ui.activity.userinfo.UserInfoActivity
import com.brivoro.unirun.ui.activity.vocalenroll.VocalEnrollActivity
import com.brivoro.unirun.ui.dialog.CommResultDialog
import com.brivoro.unirun.ui.dialog.CompleteInfoDialog
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.MD5Digest
import com.brivoro.unirun.utils.PreUtil
import com.contrarywind.view.WheelView
import com.huantansheng.easyphotos.AlbumPickActivity
import com.umeng.message.PushAgent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.MultipartBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** Jobs J01-J10 driven through the account screens against the backend stand-in, then the checks they rest on. */
class AccountJobsTest : AppTest() {

    /** Seeded account 3 (王强, 滨海理工大学); 10004-10006 are seeded students without an account. */
    private val phone3 = "13800000003"
    /**
     * Matched against the picker's displayed values and against the label after registration, so
     * it must equal the listed school name exactly.
     */
    private val school = "滨海理工大学"

    /**
     * The fields are mutable so a test that changes the password or phone can record the new value
     * for tests that reuse the account.
     */
    private class Account(var phone: String, var pw: String)

    companion object {
        /**
         * Keyed by register code; it lives in the companion, not the instance, which JUnit creates
         * afresh for each test method.
         */
        private val accounts = mutableMapOf<String, Account>()
    }

    // ---------------------------------------------------------------- jobs

    @Test
    fun j01_launch() {
        // the first launch asks for its permissions, then opens the login screen
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        // Robolectric records started intents without launching them, so the chosen screen is read
        // from the next intent's class name.
        assertEquals(LoginActivity::class.java.name, started(open(MainActivity::class.java)).component!!.className)
        // a logged-in user's run left open reopens the running screen
        logIn(1, phone3, "123456")
        // With a run flagged in the run-data preferences and a user logged in, MainActivity is
        // expected to route to RunningActivity instead of the login screen.
        PreUtil(Constants.SP_NAME_RUNDATA).setValue(Constants.SP_RUN_STATUS, true)
        val running = started(open(MainActivity::class.java))
        assertEquals(RunningActivity::class.java.name, running.component!!.className)
        // The default passed is 0, so this fails if MainActivity leaves the restart extra out.
        assertEquals(1, running.getIntExtra(Constants.INTENT_RUNNING_RESTART, 0))
        FlagRunning.flag = false   // process-wide: the later tests start as after a plain launch
    }

    @Test
    fun j02_logIn() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tv_choolse_school)
        // Waits for the school picker dialog to show before choosing, since the school list may
        // arrive from the backend after the tap.
        pick(school)
        login.type(R.id.et_loginAccount, phone3)
        login.type(R.id.et_password, "123456")
        login.tap(R.id.tv_login)
        // started keeps polling until the login reply has come back and the screen has fired its
        // next intent.
        assertEquals(HomeActivity::class.java.name, started(login).component!!.className)
        // The login screen stores the user on the application, so userId 3 confirms the seeded
        // account was the one logged in.
        assertEquals(3, app.user!!.userId)
        // the push agent is one per process and keeps its first context's preferences
        val push = PushAgent::class.java.getDeclaredField("prefs").apply { isAccessible = true }
                .get(PushAgent.getInstance(app)) as SharedPreferences
        // The alias appears only after the push setup finishes, so it is polled rather than read
        // once.
        waitUntil { push.getString("alias_USER_ID", null) == "3" }
        // containsAll rather than equality, so extra tags the app adds don't fail the check.
        assertTrue(push.getStringSet("tags", null)!!.containsAll(listOf("1", "CI_301", "MC_080901", "CC_08", "SS_2021")))
        // the next launch skips the login screen
        PreUtil(Constants.SP_NAME_APP).setValue(Constants.SP_OPEN_APP_FIRST, false)
        // With the first-open flag cleared and a user saved, MainActivity is expected to go
        // straight to HomeActivity.
        assertEquals(HomeActivity::class.java.name, started(open(MainActivity::class.java)).component!!.className)
    }

    @Test
    fun j03_register() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tv_register)
        // Kept so the register screen's result can later be delivered to the login screen under
        // this same request intent.
        val toRegist = started(login)
        val reg = open(RegistActivity::class.java, toRegist)
        reg.tap(R.id.tv_choolse_school)
        pick(school)
        reg.type(R.id.et_registerCode, "2021010104")
        reg.type(R.id.et_name, "陈静")
        val phone = "13700000104"
        reg.type(R.id.et_phone, phone)
        // A virtual clock replaces the computation scheduler so the countdown can be run forward
        // instantly; it must be installed before the tap so the countdown subscribes on it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            reg.tap(R.id.tv_get_verification_code)
            waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送,请注意查收" }
            val button = reg.findViewById<TextView>(R.id.tv_get_verification_code)
            // the first tick, once the countdown has subscribed
            waitUntil { button.text.startsWith("重新获取") || run { clock.advanceTimeBy(1, TimeUnit.SECONDS); false } }
            // Either 60 or 59 is accepted, depending on how many one-second advances ran before
            // the label was seen.
            assertTrue(button.text.matches(Regex("重新获取（(60|59)s）")))
            assertFalse(button.isClickable)
            // Sixty more virtual seconds carry the countdown past its end, after which the button
            // shows its original label and is clickable again.
            clock.advanceTimeBy(60, TimeUnit.SECONDS)
            waitUntil { button.text == "获取验证码" }
            assertTrue(button.isClickable)
        } finally {
            // Reset in finally so a failed assertion does not leave later tests on the virtual
            // clock.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
        // The code the backend recorded for this phone is read back and typed in, as a user would
        // type the received SMS.
        reg.type(R.id.et_valiCode, backend.lastSmsCode(phone))
        reg.type(R.id.et_password, "chen1234")
        reg.tap(R.id.tv_submit)
        waitUntil { reg.isFinishing }
        // Robolectric does not pass results between activities, so the register screen's result
        // code and intent are handed to the login screen by hand.
        shadowOf(login).receiveResult(toRegist, shadowOf(reg).resultCode, shadowOf(reg).resultIntent)
        // The login screen is expected to fill the account and school from that result, leaving
        // only the password to type.
        assertEquals(phone, login.text(R.id.et_loginAccount))
        assertEquals(school, login.text(R.id.tv_choolse_school))
        login.type(R.id.et_password, "chen1234")
        login.tap(R.id.tv_login)
        assertEquals(HomeActivity::class.java.name, started(login).component!!.className)
        assertEquals("陈静", app.user!!.studentName)
    }

    @Test
    fun j04_forgotPassword() {
        // The same account that j06 uses; whichever of the two runs second finds the phone or
        // password the other left in acct.
        val acct = account("2022020101", "刘洋", "13700000105")
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tv_forget_password)
        val forget = open(ForgetPassWordActivity::class.java, started(login))
        forget.type(R.id.et_phone, acct.phone)
        forget.tap(R.id.tv_get_verification_code)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送,请注意查收" }
        forget.type(R.id.et_valiCode, backend.lastSmsCode(acct.phone))
        forget.type(R.id.et_password, "liu98765")
        forget.tap(R.id.tv_submit)
        waitUntil { forget.isFinishing }
        // The old password must now be refused and the new one accepted, checked straight against
        // the backend.
        assertFalse(canLogIn(acct.phone, acct.pw))
        // Recorded on the shared account so later tests log in with the new password.
        acct.pw = "liu98765"
        assertTrue(canLogIn(acct.phone, acct.pw))
    }

    @Test
    fun j05_changePassword() {
        val acct = account("2022020102", "赵敏", "13700000106")
        logIn(1, acct.phone, acct.pw)
        val change = open(ChangePasswordActivity::class.java)
        change.type(R.id.et_old_password, acct.pw)
        change.type(R.id.et_new_password, "zhao2468")
        change.type(R.id.et_confirm_password, "zhao2468")
        change.tap(R.id.btn_go_on)
        // The success screen is built from the change screen's intent, so its title and message
        // come from what that screen sent.
        val success = open(SuccessActivity::class.java, started(change))
        assertEquals("修改密码", success.text(R.id.tv_title))
        assertEquals("密码已修改，请使用新密码登录", success.text(R.id.tv_success_content))
        // The change screen is expected to finish itself once it has started the success screen.
        assertTrue(change.isFinishing)
        acct.pw = "zhao2468"
        assertTrue(canLogIn(acct.phone, acct.pw))
    }

    @Test
    fun j06_changePhone() {
        val acct = account("2022020101", "刘洋", "13700000105")
        logIn(1, acct.phone, acct.pw)
        val change = open(ChangePhoneActivity::class.java)
        val newPhone = "13700000205"
        change.type(R.id.et_new_phone, newPhone)
        change.tap(R.id.tv_get_verification_code)
        // Waits on the backend's record of the code because this screen's reply is not checked
        // through a toast.
        waitUntil { backend.lastSmsCode(newPhone) != null }
        change.type(R.id.et_valiCode, backend.lastSmsCode(newPhone))
        change.tap(R.id.a_change_phone_submit_btn)
        val success = open(SuccessActivity::class.java, started(change))
        assertEquals("更换成功", success.text(R.id.tv_title))
        success.tap(R.id.tv_close)
        assertTrue(success.isFinishing)
        // After the change the old phone must no longer log in, and the new one must, with the
        // same password.
        assertFalse(canLogIn(acct.phone, acct.pw))
        acct.phone = newPhone
        assertTrue(canLogIn(acct.phone, acct.pw))
    }

    @Test
    fun j07_completeInfo() {
        val acct = account("2022020102", "赵敏", "13700000106")
        logIn(1, acct.phone, acct.pw)
        // the reminder on the home screen leads to the form
        val host = open(CompleteInfoActivity::class.java, Intent().putExtra("intent_complete_info", true))
        // The reminder dialog is shown on a host activity directly rather than through the home
        // screen.
        val reminder = CompleteInfoDialog(host).showDialog()
        reminder.findViewById<View>(R.id.btn_go_complete).performClick()
        val toForm = started(host)
        // The form is opened with the flag false even though the host was opened with it true; the
        // default true makes this fail if the extra is missing.
        assertFalse(toForm.getBooleanExtra("intent_complete_info", true))
        assertFalse(reminder.isShowing)
        // A second reminder is left showing; the form's successful save is expected to close it,
        // which is asserted after the save.
        val reminderAgain = CompleteInfoDialog(host).showDialog()
        val form = open(CompleteInfoActivity::class.java, toForm)
        // Polls until the user's details have loaded from the backend into the form.
        waitUntil { form.text(R.id.tv_student_name) == "赵敏" }
        assertEquals("2022020102", form.text(R.id.tv_student_regist_code))
        form.tap(R.id.tv_native)
        pick("回族")
        form.type(R.id.et_idcard, "110101200306061234")
        form.type(R.id.et_address_details, "滨海市学府路6号")
        form.tap(R.id.tv_student_source)
        // No item is given, so the picker confirms whatever its first wheel shows; the next line
        // pins that to the first entry.
        pick()
        assertEquals("北京市", form.text(R.id.tv_student_source))
        form.tap(R.id.btn_confirm)
        // Confirms the alert raised by the save button before the form is submitted.
        confirm()
        waitUntil { form.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertFalse(reminderAgain.isShowing)
        val user = ApiClient.instance.userApi.queryUserInfo().blockingFirst().data!!
        // The stored codes, not the display names, are compared: the picked nationality and the
        // province left at the first entry must come back as these codes.
        assertEquals("1", user.userVerifyStatus)
        assertEquals("3", user.nationCode)
        assertEquals("110100", user.studentSource)
    }

    @Test
    fun j07_infoAppeal() {
        logIn(1, phone3, "123456")
        val form = open(CompleteInfoActivity::class.java, Intent().putExtra("intent_complete_info", true))
        waitUntil { form.text(R.id.tv_student_name) == "王强" }
        // For this seeded account the form hides the save button, leaving the appeal as the only
        // action.
        assertEquals(View.GONE, form.findViewById<View>(R.id.btn_confirm).visibility)
        form.tap(R.id.tv_appeal)
        val appeal = ShadowDialog.getLatestDialog()
        appeal.findViewById<EditText>(R.id.et_appeal_content).setText("我的班级信息有误")
        appeal.findViewById<View>(R.id.btn_confirm).performClick()
        // The appeal dialog is replaced by a result dialog once the backend answers, so the test
        // waits for that dialog's type.
        waitUntil { ShadowDialog.getLatestDialog() is CommResultDialog }
        assertFalse(appeal.isShowing)
        assertEquals("提交成功", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title_result).text)
    }

    @Test
    fun j08_semesterRunInfo() {
        logIn(1, phone3, "123456")
        // the home screen keeps the school's run standard
        val standard = ApiClient.instance.schoolApi.getRunStandard(1).blockingFirst().data
        PreUtil(Constants.SP_NAME_APP).setValue(Constants.SP_APP_RUNSTANDARD, standard)
        val info = open(UserInfoActivity::class.java)
        // The run count arrives with a backend reply, so the other fields are checked only once it
        // shows.
        waitUntil { info.text(R.id.tv_run_count).isNotEmpty() }
        assertEquals("王强", info.text(R.id.tv_name))
        assertEquals("信息工程学院", info.text(R.id.tv_college_name))
        assertEquals("60.00公里", info.text(R.id.tv_semester_goal))
        assertEquals("2.00-5.00公里", info.text(R.id.tv_distance))
        assertEquals("10-60分钟", info.text(R.id.tv_run_time))
        // Matched by pattern because the number of valid runs is not fixed by this test; only the
        // target of 30 is.
        assertTrue(info.text(R.id.tv_run_count).matches(Regex("有效次数\\d+/30次")))
        info.tap(R.id.ibtn_back)
        assertTrue(info.isFinishing)
    }

    @Test
    fun j09_settings() {
        logIn(1, phone3, "123456")
        val settings = open(SettingsActivity::class.java)
        // The label depends on the voiceprint status fetched from the backend, hence the wait.
        waitUntil { settings.text(R.id.tv_vocal_verify) == "设置声纹" }
        settings.tap(R.id.set_vocal_verify)
        val enrol = started(settings)
        assertEquals(VocalEnrollActivity::class.java.name, enrol.component!!.className)
        // The default passed is true, so this fails if settings leaves the extra out.
        assertFalse(enrol.getBooleanExtra("intent_run_vocalenroll", true))
        settings.tap(R.id.edit_password)
        // Each tap is checked right away, because started takes the next intent off Robolectric's
        // queue and would otherwise read an older one.
        assertEquals(ChangePasswordActivity::class.java.name, started(settings).component!!.className)
        settings.tap(R.id.edit_phone)
        assertEquals(ChangePhoneActivity::class.java.name, started(settings).component!!.className)
    }

    @Test
    fun j09_voiceprintReset() {
        val acct = account("2022020102", "赵敏", "13700000106")
        logIn(1, acct.phone, acct.pw)
        // Marks this user's voiceprint as enrolled on the backend, so settings offers a reset
        // instead of an enrolment.
        ApiClient.instance.vocalVerifyApi.getVocalSuccess(app.user!!.userId).blockingFirst()
        val settings = open(SettingsActivity::class.java)
        waitUntil { settings.text(R.id.tv_vocal_verify) == "重置声纹" }
        settings.tap(R.id.set_vocal_verify)
        confirm()
        waitUntil { ShadowToast.getTextOfLatestToast() == "重置申请已提交" }
        // A second tap after the reset request only shows a toast, with no confirm dialog.
        settings.tap(R.id.set_vocal_verify)
        assertEquals("重置申请审核中，请耐心等待", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j10_helpAndFeedback() {
        logIn(1, phone3, "123456")
        val help = open(HelpFeedbackActivity::class.java)
        // Robolectric's WebView records the last loaded URL instead of rendering the page.
        assertEquals(Constants.HELP_URL, shadowOf(help.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        help.tap(R.id.tv_feedback)
        val feedback = open(FeedbackActivity::class.java, started(help))
        chooseType(feedback, "跑步记录问题")
        feedback.type(R.id.et_reason, "跑步结束后记录没有上传成功，请帮忙查看")
        // The counter counts characters of the typed reason: 19, the full-width comma included.
        assertEquals("19字", feedback.text(R.id.tv_num))
        // photos from two album picks, the second taken out again: the first alone is uploaded
        val photo = pickPhoto(feedback)
        pickPhoto(feedback)
        // Adapter position 1 is the second photo; photos come first and the add cell is last.
        photoList(feedback).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_del).performClick()
        feedback.tap(R.id.tv_submit)
        waitUntil { feedback.findViewById<View>(R.id.layout_feedback_success).visibility == View.VISIBLE }
        assertEquals("提交成功", feedback.text(R.id.tv_title))
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.layout_feedback).visibility)
        // The presenter's private parts list is read by reflection, because the upload body is not
        // otherwise visible to the test.
        @Suppress("UNCHECKED_CAST")
        val parts = feedback.mPresenter.javaClass.getDeclaredField("parts").apply { isAccessible = true }.get(feedback.mPresenter) as List<MultipartBody.Part>
        // single() fails unless exactly one part was uploaded, and its header must carry the first
        // photo's file name.
        assertTrue(parts.single().headers()!!.get("Content-Disposition")!!.contains(photo.name))
    }

    // ---------------------------------------------------------------- checks

    @Test
    fun loginChecks() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tv_login)
        // Each tap reveals the next unmet rule in order: school, account, password.
        assertEquals("请选择学校", login.text(R.id.tv_alert))
        login.tap(R.id.tv_choolse_school)
        pick(school)
        login.tap(R.id.tv_login)
        assertEquals("请输入手机号或学号", login.text(R.id.tv_alert))
        login.type(R.id.et_loginAccount, "2021010103")
        login.tap(R.id.tv_login)
        assertEquals("请输入密码", login.text(R.id.tv_alert))
        login.type(R.id.et_password, "654321")
        login.tap(R.id.tv_login)
        // A wrong password is only known after the backend replies, so this alert is polled.
        waitUntil { login.text(R.id.tv_alert) == "密码错误" }
        // No screen may start after the failed login.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun registerChecks() {
        val reg = open(RegistActivity::class.java)
        reg.tap(R.id.tv_submit)
        assertEquals("请选择学校", reg.text(R.id.tv_alert))
        reg.tap(R.id.tv_get_verification_code)
        assertEquals("请输入手机号", reg.text(R.id.tv_alert))
        // A seven-digit number fails the format check, which follows the empty-phone check.
        reg.type(R.id.et_phone, "1380000")
        reg.tap(R.id.tv_get_verification_code)
        assertEquals("请输入正确的手机号", reg.text(R.id.tv_alert))
        reg.tap(R.id.tv_choolse_school)
        pick(school)
        reg.type(R.id.et_phone, "13700000999")
        reg.tap(R.id.tv_submit)
        assertEquals("请输入学号", reg.text(R.id.tv_alert))
        reg.type(R.id.et_registerCode, "2021010199")
        reg.tap(R.id.tv_submit)
        assertEquals("请输入姓名", reg.text(R.id.tv_alert))
        reg.type(R.id.et_name, "无名")
        reg.tap(R.id.tv_submit)
        assertEquals("请输入验证码", reg.text(R.id.tv_alert))
        reg.type(R.id.et_valiCode, "123456")
        reg.tap(R.id.tv_submit)
        assertEquals("请输入密码", reg.text(R.id.tv_alert))
        reg.type(R.id.et_password, "abc12345")
        reg.tap(R.id.tv_submit)
        // All local checks now pass, so the alert shows the backend's rejection of an unknown
        // register code.
        waitUntil { reg.text(R.id.tv_alert) == "学号不存在，请核对学校和学号" }
    }

    @Test
    fun wrongSmsCode() {
        val forget = open(ForgetPassWordActivity::class.java)
        forget.type(R.id.et_phone, phone3)
        forget.tap(R.id.tv_get_verification_code)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送,请注意查收" }
        // Builds a code guaranteed to differ: the recorded code plus one, wrapped at 1000000 and
        // padded to six digits, so 123456 becomes 123457 and 999999 becomes 000000.
        forget.type(R.id.et_valiCode, "%06d".format((backend.lastSmsCode(phone3)!!.toInt() + 1) % 1000000))
        forget.type(R.id.et_password, "abc12345")
        forget.tap(R.id.tv_submit)
        waitUntil { forget.text(R.id.tv_alert) == "验证码错误" }
        assertFalse(forget.isFinishing)
        // The rejected reset must leave the seeded password working.
        assertTrue(canLogIn(phone3, "123456"))
    }

    @Test
    fun changePasswordChecks() {
        logIn(1, phone3, "123456")
        val change = open(ChangePasswordActivity::class.java)
        change.tap(R.id.btn_go_on)
        assertEquals("请输入原密码", change.text(R.id.tv_alert))
        change.type(R.id.et_old_password, "654321")
        change.tap(R.id.btn_go_on)
        assertEquals("请输入新密码", change.text(R.id.tv_alert))
        change.type(R.id.et_new_password, "abc12345")
        change.type(R.id.et_confirm_password, "abc12346")
        change.tap(R.id.btn_go_on)
        assertEquals("两次输入的新密码不一致", change.text(R.id.tv_alert))
        change.type(R.id.et_confirm_password, "abc12345")
        change.tap(R.id.btn_go_on)
        // The wrong old password is only caught by the backend, whose message must mention the old
        // password.
        waitUntil { change.text(R.id.tv_alert).isNotEmpty() }
        assertTrue(change.text(R.id.tv_alert).contains("原密码"))
        assertNull(shadowOf(change).nextStartedActivity)
        // The failed change leaves the original password valid.
        assertTrue(canLogIn(phone3, "123456"))
    }

    @Test
    fun changePhoneChecks() {
        logIn(1, phone3, "123456")
        val change = open(ChangePhoneActivity::class.java)
        change.tap(R.id.tv_get_verification_code)
        assertEquals("请输入手机号", change.text(R.id.tv_alert))
        // A value with a letter in it fails the format check; the submit button applies the same
        // phone check as the code button.
        change.type(R.id.et_new_phone, "2380000000a")
        change.tap(R.id.a_change_phone_submit_btn)
        assertEquals("请输入正确的手机号", change.text(R.id.tv_alert))
        change.type(R.id.et_new_phone, "13700000301")
        change.tap(R.id.a_change_phone_submit_btn)
        // With a well-formed phone, the next rule is the missing verification code.
        assertEquals("请输入验证码", change.text(R.id.tv_alert))
    }

    @Test
    fun completeInfoChecks() {
        val acct = account("2022020101", "刘洋", "13700000105")
        logIn(1, acct.phone, acct.pw)
        val form = open(CompleteInfoActivity::class.java, Intent().putExtra("intent_complete_info", true))
        waitUntil { form.text(R.id.tv_student_name) == "刘洋" }
        form.tap(R.id.btn_confirm)
        // The form checks nationality, ID card, address and student source in that order,
        // reporting each through a toast.
        assertEquals("请完善民族信息", ShadowToast.getTextOfLatestToast())
        form.tap(R.id.tv_native)
        pick("汉族")
        // Fourteen digits are too short for the ID check.
        form.type(R.id.et_idcard, "11010120030606")
        form.tap(R.id.btn_confirm)
        assertEquals("请输入正确的身份证", ShadowToast.getTextOfLatestToast())
        // Eighteen characters ending in X pass the ID check, so the address rule is next.
        form.type(R.id.et_idcard, "11010120030606123X")
        form.tap(R.id.btn_confirm)
        assertEquals("请完善家庭住址信息", ShadowToast.getTextOfLatestToast())
        form.type(R.id.et_address_details, "滨海市学府路5号")
        form.tap(R.id.btn_confirm)
        assertEquals("请完善学生来源信息", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackChecks() {
        logIn(1, phone3, "123456")
        val feedback = open(FeedbackActivity::class.java)
        feedback.type(R.id.et_reason, "记录没有上传成功")
        feedback.tap(R.id.tv_submit)
        // The type is checked before the length of the description.
        assertEquals("请先选择问题类型", ShadowToast.getTextOfLatestToast())
        chooseType(feedback, "功能建议")
        feedback.tap(R.id.tv_submit)
        // The eight-character reason is under the 15-character minimum.
        assertEquals("详情描述不可以少于15个字", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, feedback.findViewById<View>(R.id.layout_feedback_success).visibility)
    }

    @Test
    fun tokenExpired() {
        logIn(1, phone3, "123456")
        open(ChangePasswordActivity::class.java)
        ActivityStack.finishAll()   // with the screens earlier tests left open
        // Replaces the stored token so the next request from UserInfoActivity is expected to be
        // refused.
        app.user!!.oauthToken!!.token = "expired"
        val info = open(UserInfoActivity::class.java)
        val login = open(LoginActivity::class.java, started(info))
        // The redirect carries the auth-failed flag, and the stored user is cleared.
        assertTrue(login.intent.getBooleanExtra("intent_auth_failed", false))
        assertNull(app.user)
        // another request failing the same way leaves that login screen to the user
        ResponseExceptionHandler.handle(info, ApiException(Code.CODE_DIGEST_AUTH_FAILED, "token失效，请重新登录"))
        // No second login screen is started from info while one is already open.
        assertNull(shadowOf(info).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun networkWithoutStorage() {
        // without mounted external storage the client is built all the same, only without its cache
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        // A fresh ApiClient rather than the shared one, so init runs under the unmounted state;
        // 10000 is the code canLogIn treats as success.
        assertEquals(10000, ApiClient().apply { init(app) }.schoolApi.getSchools().blockingFirst().code)
    }

    // ---------------------------------------------------------------- helpers

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Idles the main looper after the click so posted work, such as alert text, lands before the
     * caller reads it.
     */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Polls Robolectric's queue of started intents; each call consumes one, so two calls expect
     * two starts.
     */
    private fun started(from: Activity): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun shownDialog(withView: Int): Dialog {
        var dialog: Dialog? = null
        // Re-reads the latest dialog each pass, since a newer one may replace it; a dialog counts
        // only when it is showing and holds the given view, which skips stale earlier dialogs.
        waitUntil { dialog = ShadowDialog.getLatestDialog(); dialog?.isShowing == true && dialog!!.findViewById<View>(withView) != null }
        return dialog!!
    }

    /** Turns the first wheel of the picker on screen to [item] (else keeps its place) and confirms. */
    private fun pick(item: String? = null) {
        val dialog = shownDialog(R.id.pickerview_options1)
        val wheel = dialog.findViewById<WheelView>(R.id.pickerview_options1)
        // The wheel's value is an index into its displayed values; the confirm button is looked up
        // under either of two ids, since the pickers may use either layout.
        if (item != null) wheel.value = wheel.displayedValues.indexOf(item)
        (dialog.findViewById<View>(R.id.tv_ok) ?: dialog.findViewById<View>(R.id.pickerview_submit)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Confirms the alert dialog on screen. */
    private fun confirm() {
        // The dialog is recognised by holding tv_content, then its tv_ok is clicked.
        shownDialog(R.id.tv_content).findViewById<View>(R.id.tv_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the question-type popup (once the types have loaded) and taps [name]. */
    private fun chooseType(feedback: Activity, name: String) {
        var list: RecyclerView? = null
        // Taps the type field on each pass; while the popup's list is still empty the popup is
        // dismissed, so the next tap opens a fresh one once the types have loaded.
        waitUntil {
            feedback.tap(R.id.layout_type)
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            list = popup.contentView.findViewById(R.id.select)
            (list!!.adapter!!.itemCount > 0).also { if (!it) popup.dismiss() }
        }
        // Rows are laid out after the adapter has items, so this waits for child views too.
        waitUntil { list!!.childCount > 0 }
        // Only the laid-out children are searched; first throws if no visible row has the name.
        val row = (0 until list!!.childCount).map { list!!.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_name).text == name }
        row.performClick()
        // The chosen type must then show in the form's type field.
        assertEquals(name, feedback.text(R.id.tv_type))
    }

    private fun photoList(feedback: Activity): RecyclerView {
        val list = feedback.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until every adapter item has a laid-out child, so findViewHolderForAdapterPosition
        // returns a holder.
        waitUntil { list.childCount == list.adapter!!.itemCount }
        return list
    }

    /** Adds a new photo through the album to the feedback form; returns the picked file. */
    private fun pickPhoto(feedback: Activity): File {
        val count = photoList(feedback).adapter!!.itemCount
        // The last cell holds the add button; tapping it starts the album.
        photoList(feedback).findViewHolderForAdapterPosition(count - 1)!!.itemView.findViewById<View>(R.id.iv_add).performClick()
        val toAlbum = started(feedback)
        // The album activity is built from the feedback screen's own intent.
        val album = Robolectric.buildActivity(AlbumPickActivity::class.java, toAlbum).setup().get()
        val photo = jpeg()
        // The intent the album starts is answered with RESULT_OK and the file's URI; whatever
        // result the album then sets is passed on to the feedback screen, as in a real two-step
        // pick.
        shadowOf(album).receiveResult(started(album), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(feedback).receiveResult(toAlbum, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        // The form must show one more item than before the pick.
        waitUntil { photoList(feedback).adapter!!.itemCount == count + 1 }
        return photo
    }

    /**
     * nanoTime in the name keeps each file distinct, so the uploaded part can be matched to the
     * first pick by name.
     */
    private fun jpeg(): File = File(app.cacheDir, "run${System.nanoTime()}.jpg").apply {
        outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Logs in straight through the API with school 1, passing the account as both register code
     * and phone as logIn does, without storing the user.
     */
    private fun canLogIn(account: String, pw: String) = ApiClient.instance.userApi
            .loginByPassword(LoginBody(1, account, account, MD5Digest.encodeByMD5(pw))).blockingFirst().code == 10000

    /** A seeded student's account, registered through the API on first use; later tests see its changes. */
    private fun account(registerCode: String, name: String, phone: String): Account = accounts.getOrPut(registerCode) {
        val api = ApiClient.instance.userApi
        // Requests a register SMS so the backend records a code for this phone, read back on the
        // next line.
        api.sendSmsForRegister(phone).blockingFirst()
        val body = RegistBody(registerCode, name, phone, backend.lastSmsCode(phone), MD5Digest.encodeByMD5("start123"), 1)
        // Fails the test if the backend refuses the registration.
        assertEquals(10000, api.regist(body).blockingFirst().code)
        // Every account made here starts with this password.
        Account(phone, "start123")
    }
}

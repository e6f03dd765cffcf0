/*
 * Robolectric tests that drive the home, message and personal-centre screens and then check the
 * rules behind them. Before each test, `logIn` signs in user 1, and `openHome` builds
 * `HomeActivity` and idles. Data loads asynchronously, so each step polls with `waitUntil` before
 * asserting on views. Navigation is checked by pulling the intents Robolectric recorded with
 * `nextStartedActivity`; each pull consumes one intent, so every click is followed by reading its
 * own intent. The top-level helpers at the end are imported by `RunJobsTest` as well.
 */
package com.brivoro.unirun.ui.activity.home

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivoro.unirun.AppTest
import com.brivoro.unirun.MainActivity
import com.brivoro.unirun.R
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.data.Track
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.ui.activity.UmengPushActivity
import com.brivoro.unirun.ui.activity.attendance.AttendanceActivity
import com.brivoro.unirun.ui.activity.browser.Browser2Activity
import com.brivoro.unirun.ui.activity.browser.BrowserActivity
import com.brivoro.unirun.ui.activity.completeinfo.CompleteInfoActivity
import com.brivoro.unirun.ui.activity.helpfeedback.HelpFeedbackActivity
import com.brivoro.unirun.ui.activity.institutionalscore.InstitutionalScoreActivity
import com.brivoro.unirun.ui.activity.login.LoginActivity
import com.brivoro.unirun.ui.activity.message.UnirunMessageActivity
import com.brivoro.unirun.ui.activity.settings.SettingsActivity
import com.brivoro.unirun.ui.activity.signin.SignInActivity
import com.brivoro.unirun.ui.activity.skillassessment.SkillAssessmentActivity
import com.brivoro.unirun.ui.activity.sportclass.SportClassActivity
import com.brivoro.unirun.ui.activity.sportscore.SportScoreActivity
import com.brivoro.unirun.ui.activity.sportsrecord.SportsRecordActivity
import com.brivoro.unirun.ui.adapters.MessageAdapter
import com.brivoro.unirun.ui.dialog.MessageDialog
import com.brivoro.unirun.ui.fragment.home.HomeFragment
import com.brivoro.unirun.ui.fragment.message.MessageFragment
import com.brivoro.unirun.ui.fragment.personalcenter.PersonalCenterFragment
import com.brivoro.unirun.utils.PreUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import q.rorbin.badgeview.QBadgeView

/** Jobs J11-J14, J34 and J36 driven through the home screens against the backend stand-in, then the rules they rest on. */
class HomeJobsTest : AppTest() {

    /**
     * Every test starts signed in as user 1 with the `PHONE3` number, so server counts and names
     * refer to that student.
     */
    @Before
    fun user() = logIn(1, PHONE3, "123456")

    // ---------------------------------------------------------------- jobs

    @Test
    fun j11_homeShell() {
        // A stored track point that has not been uploaded is what makes the home screen offer an
        // upload, which is checked below.
        app.dataBase.trackDao.insert(Track(null, 22.53, 113.93, System.currentTimeMillis(), 5f, 1))
        val home = openHome()
        // A stored standard in the app preferences shows that the home screen's startup requests
        // have returned.
        waitUntil { PreUtil("sp_name_app").getStandard() != null }
        // the unread popup announcement, and the stored run offered for upload
        waitUntil { ShadowDialog.getLatestDialog() is MessageDialog }
        // `texts` reads only shown `TextView`s under the whole decor view, so this matches the
        // upload prompt wherever it is displayed.
        assertTrue(texts(home.window.decorView).any { it.startsWith("您还有未上传的跑步成绩") })
        val tabs = home.findViewById<ViewGroup>(R.id.home_tab)
        // The four tab labels are read in child order, which is also the pager order that the
        // click below relies on.
        assertEquals(listOf("首页", "校园跑", "校团", "我的"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // Clicking the fourth tab child must move the pager to index 3.
        tabs.getChildAt(3).performClick()
        assertEquals(3, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
    }

    @Test
    fun j12_dashboard() {
        val home = openHome()
        // `page` takes the first `HomeFragment` in the fragment manager; the `!!` requires its
        // view to exist already.
        val view = home.page<HomeFragment>().view!!
        // Waits for two loads: the run count text and exactly three health-article rows.
        waitUntil { view.text(R.id.tv_run_count).isNotEmpty() && view.list(R.id.recycler_view_health).adapter!!.itemCount == 3 }
        // Both counts must be a number over a fixed total: 30 for runs and 16 for club sessions.
        assertTrue(view.text(R.id.tv_run_count).matches(Regex("\\d+/30次")))
        assertTrue(view.text(R.id.tv_club_count).matches(Regex("\\d+/16次")))
        // The rank and club lists load separately from the run count, so they get their own wait.
        waitUntil { view.text(R.id.tv_rank_me).isNotEmpty() && view.list(R.id.recycler_view_club).adapter!!.itemCount == 3 }
        assertEquals(3, view.list(R.id.recycler_view_boy).adapter!!.itemCount)
        // a banner with content opens it in the browser
        waitUntil { view.findViewById<ViewGroup>(R.id.rxbanner).descendants().any { it.hasOnClickListeners() } }
        view.findViewById<ViewGroup>(R.id.rxbanner).descendants().first { it.hasOnClickListeners() }.performClick()
        // The banner passes its HTML content, not a URL, in the browser extra.
        assertTrue(shadowOf(home).nextStartedActivity.getStringExtra("intent_browser_content")!!.contains("阳光长跑季"))
        // a health article opens in the share browser
        view.list(R.id.recycler_view_health).row(0).performClick()
        val article = shadowOf(home).nextStartedActivity
        assertEquals(Browser2Activity::class.java.name, article.component!!.className)
        assertTrue(article.getStringExtra("intent_broswer_url")!!.contains("knowledgeId="))
        // The badge is read by reflection and compared with the server's unread total until the
        // two agree.
        waitUntil { badge(home) == unread() }
    }

    @Test
    fun j13_messages() {
        // Reminder 4 is the message that gets opened and read in this test.
        val reminder = 4L
        val before = unread()
        // Recording whether it was unread beforehand sets the expected drop: if `before` is 5 and
        // it was unread, the wait at the end expects 4; if it was already read, it expects 5.
        val wasUnread = api().getRemindMessageList(1).blockingFirst().data!!.first { it.pushId == reminder }.readStatus != 1
        // The activity is built and set up, then the looper is idled 100 ms so that its pages
        // exist.
        val box = Robolectric.buildActivity(UnirunMessageActivity::class.java).setup().get().also { idle(100) }
        val pages = box.supportFragmentManager.fragments.filterIsInstance<MessageFragment>()
        // The two `MessageFragment` pages are told apart by their `intent_msg_source` argument: 1
        // for this list and 2 for the reminder list.
        val notices = pages.first { it.arguments!!.getInt("intent_msg_source") == 1 }.view!!.list(R.id.recycler_view)
        val reminders = pages.first { it.arguments!!.getInt("intent_msg_source") == 2 }.view!!.list(R.id.recycler_view)
        waitUntil { notices.adapter!!.itemCount > 0 && reminders.adapter!!.itemCount > 0 }
        // `rows` is the adapter's own list, so the read flag checked later and the row inserted
        // below are both seen through it.
        val rows = (reminders.adapter as MessageAdapter).data
        val at = rows.indexOfFirst { it.pushId == reminder }
        // Clicking the reminder row must start `BrowserActivity`.
        reminders.row(at).performClick()
        val open = shadowOf(box).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, open.component!!.className)
        // reading it marks it read: the dot goes and the count drops
        Robolectric.buildActivity(BrowserActivity::class.java, open).setup()
        waitUntil { rows[at].readStatus == 1 && unread() == before - (if (wasUnread) 1 else 0) }
        // A read row's title loses its left compound drawable, the unread dot.
        waitUntil { reminders.findViewHolderForAdapterPosition(at)?.itemView?.findViewById<TextView>(R.id.tv_title)?.let { it.compoundDrawables[0] == null } == true }
        // the sign-in reminder opens the sign-in screen instead
        val signIn = Message().apply { notifyType = 2; contentType = 4 }
        rows.add(0, signIn)
        reminders.adapter!!.notifyDataSetChanged()
        // After `notifyDataSetChanged`, the view holder for position 0 only exists once the list
        // has laid out again.
        waitUntil { reminders.findViewHolderForAdapterPosition(0) != null }
        reminders.row(0).performClick()
        assertEquals(SignInActivity::class.java.name, shadowOf(box).nextStartedActivity.component!!.className)
    }

    @Test
    fun j14_personalCenter() {
        val home = openHome()
        val me = home.page<PersonalCenterFragment>().view!!
        assertEquals("王强", me.text(R.id.tv_name))
        assertEquals("2021级1班", me.text(R.id.tv_class))
        // Each pair is a clickable view in the personal centre and the activity it must start.
        val entries = listOf(R.id.tv_settings to SettingsActivity::class.java, R.id.ll_userInfo to CompleteInfoActivity::class.java,
                R.id.rl_attendance to AttendanceActivity::class.java, R.id.rl_exam to SkillAssessmentActivity::class.java,
                R.id.rl_exercise to SportsRecordActivity::class.java, R.id.rl_physical_test to InstitutionalScoreActivity::class.java,
                R.id.tv_feedback to HelpFeedbackActivity::class.java, R.id.rl_mycourse to SportClassActivity::class.java,
                R.id.rl_sportsscore to SportScoreActivity::class.java)
        // Every click is checked against the next recorded intent, so the pairs are tested
        // strictly one at a time.
        for ((id, screen) in entries) {
            me.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun j34_pushClick() {
        // A push with `notifyType` 2, `contentType` 4 and `pushId` 3 first goes to `MainActivity`.
        val toMain = push(2, 4, "您报名的篮球晚间训练即将开始", 3)!!
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // MainActivity hands these extras to HomeActivity, which opens the target
        val home = openHome(Intent(app, HomeActivity::class.java).putExtras(toMain.extras!!))
        val target = shadowOf(home).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, target.component!!.className)
        // The `Message` parcelable must keep the push's id, 3.
        assertEquals(3L, target.getParcelableExtra<Message>("intent_web_message")!!.pushId)
    }

    @Test
    fun j36_networkChange() {
        // A `BrowserActivity` is created first; the toast is then expected after the connectivity
        // broadcast reports no network.
        Robolectric.buildActivity(BrowserActivity::class.java, Intent().putExtra("intent_browser_content", "<p>x</p>")).setup()
        // A null active network is what the connectivity broadcast reports as offline.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        idle(100)
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast())
    }

    // ---------------------------------------------------------------- rules

    @Test
    fun pushRoutesByNotifyType() {
        // The push screen names its destination class in the `intent_push_activity` extra.
        fun target(intent: Intent?) = intent?.getSerializableExtra("intent_push_activity")
        // `contentType` 2 with plain text opens the browser.
        assertEquals(BrowserActivity::class.java, target(push(1, 2, "正文", 1)))
        // `contentType` 3 opens the browser only when the text is a URL.
        assertEquals(BrowserActivity::class.java, target(push(1, 3, "https://example.org/notice", 1)))
        // A non-URL text with `contentType` 3 starts nothing.
        assertNull(push(1, 3, "不是链接", 1))
        // `notifyType` 3 routes to login with an auth-failed flag in the bundle and also clears
        // `app.user`.
        val logout = push(3, 2, "", 1)!!
        assertEquals(LoginActivity::class.java, target(logout))
        assertTrue(logout.getBundleExtra("intent_push_bundle")!!.getBoolean("intent_auth_failed"))
        assertNull(app.user)
    }

    @Test
    fun readMarksOnlyThatMessage() {
        // The third message has no `pushId`; every message starts with `readStatus` 0.
        val list = mutableListOf(Message().apply { pushId = 1 }, Message().apply { pushId = 2 }, Message())
        // Only the message whose `pushId` matches, here 2, becomes read; the result is 0, 1, 0.
        MessageAdapter(list).notifyDataSetChangedByMessage(Message().apply { pushId = 2 })
        assertEquals(listOf(0, 1, 0), list.map { it.readStatus })
        // A message without an id matches nothing, including the third entry, which also has no
        // id.
        MessageAdapter(list).notifyDataSetChangedByMessage(Message())
        assertEquals(listOf(0, 1, 0), list.map { it.readStatus })
    }

    @Test
    fun badgeCountsUnreadAndFollowsReading() {
        val home = openHome()
        waitUntil { badge(home) == unread() && unread() >= 0 }
        // closing a reminder popup marks it read; the badge follows
        MessageDialog(home, Message().apply { pushId = 4; sendType = 4 }, false).apply { show() }
                .findViewById<View>(R.id.ib_close).performClick()
        // The server list is polled until reminder 4 reports `readStatus` 1.
        waitUntil { api().getRemindMessageList(1).blockingFirst().data!!.first { it.pushId == 4L }.readStatus == 1 }
        waitUntil { badge(home) == unread() }
    }

    // ---------------------------------------------------------------- helpers

    private fun unread() = api().getMessageAllNotReadCount().blockingFirst().data!!.allCount

    /**
     * `qBadgeView` is a private field of `HomeFragment`, so renaming it breaks this lookup.
     */
    private fun badge(home: HomeActivity) =
            (HomeFragment::class.java.getDeclaredField("qBadgeView").apply { isAccessible = true }.get(home.page<HomeFragment>()) as QBadgeView).badgeNumber

    /** Opens a push notification with the given payload; returns the intent UmengPushActivity starts, if any. */
    private fun push(notifyType: Int, contentType: Int, text: String, pushId: Long): Intent? {
        // `ActivityManager` is made to report `HomeActivity` as the top of the running task before
        // the push activity is created.
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, HomeActivity::class.java) }))
        // The payload is JSON in which every extra except `pushId` is a string. `text` is inserted
        // unescaped, so it must contain no quotes.
        val body = """{"msg_id":"m1","body":{"title":"通知","text":"$text"},
            "extra":{"pushId":$pushId,"sendType":"2","notifyType":"$notifyType","contentType":"$contentType"}}"""
        val activity = Robolectric.buildActivity(UmengPushActivity::class.java, Intent().putExtra("body", body)).setup().get()
        // Returns the first intent the push activity started, or null when it started none.
        return shadowOf(activity).nextStartedActivity
    }
}

/**
 * User 1's phone number, shared by both test classes.
 */
const val PHONE3 = "13800000003"

/**
 * The user API client from the shared `ApiClient` instance.
 */
fun api() = ApiClient.instance.userApi

/**
 * The intent may be null. The 100 ms idle lets the activity's first posted work run before any
 * assertion.
 */
fun AppTest.openHome(intent: Intent? = null): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle(100) }

/**
 * Returns the first fragment of type `T` in the activity's fragment manager and throws if there is
 * none.
 */
inline fun <reified T : Fragment> AppCompatActivity.page(): T = supportFragmentManager.fragments.filterIsInstance<T>().first()

/**
 * Reads a `TextView`'s current text under this view as a plain string.
 */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Finds a `RecyclerView` by id under this view.
 */
fun View.list(id: Int): RecyclerView = findViewById(id)

/** The on-screen row for an adapter position. */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/**
 * Lists views depth-first with the parent first; a group with two plain children gives three
 * views.
 */
fun View.descendants(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList()

/**
 * Hidden `TextView`s are dropped, so text on invisible screens does not count as shown.
 */
fun texts(view: View): List<String> = view.descendants().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/**
 * Takes the next intent this activity started and removes it from the recorded queue.
 */
fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

/*
 * Drives the club tab of HomeActivity under Robolectric as the PHONE3 student. The helpers get
 * there step by step: openClub() taps the third home tab and waits for four project tabs, and
 * choose() taps a day and then a project, each followed by settle(). page() finds the
 * ClubListFragment that the pager currently shows, and rowOf() scrolls a list until a row is
 * bound. Tests that change enrolments undo them with direct API calls, cancelling 1001 and 1006
 * and rejoining 1003. The rule tests bind the adapters directly.
 */
package com.brivoro.unirun.ui.activity.home

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.brivoro.unirun.AppTest
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.ClubApi
import com.brivoro.unirun.ui.adapters.ClubContentAdapter
import com.brivoro.unirun.ui.adapters.MyClubContentAdapter
import com.brivoro.unirun.ui.fragment.club.ClubFragment
import com.brivoro.unirun.ui.fragment.clublist.ClubListFragment
import com.brivoro.unirun.ui.fragment.clublist.MyClubListFragment
import com.brivoro.unirun.ui.fragment.home.SignUpClubDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs J22-J25 in the club tab of HomeActivity (ClubFragment) against the backend stand-in, then the rules they rest on.
 * Seeded for 王强: 篮球基础训练 (1001) tomorrow is open, 羽毛球提高班 (1003) in two days is his, 健美操 (1006) in five days is open.
 */
class ClubJobsTest : AppTest() {

    /**
     * Session 1003 is joined before every test, so each test starts with it enrolled whatever an
     * earlier test cancelled.
     */
    @Before
    fun user() {
        logIn(1, PHONE3, "123456")
        join(1003)
    }

    // ---------------------------------------------------------------- jobs

    @Test
    fun j22_browse() {
        val club = openClub()
        choose(club, day = 1, project = "篮球")
        // After choosing the day and the project, the list must hold the basketball session and
        // must not hold a football one.
        waitUntil { shown(club).map { it.activityName }.let { it.contains("篮球基础训练") && !it.contains("足球技战术") } }
    }

    @Test
    fun j23_signUp() {
        val club = openClub()
        choose(club, day = 1, project = "篮球")
        // Status "6" is the open sign-up state, labelled 报名 in the rule test below.
        waitUntil { shown(club).any { it.clubActivityId == 1001 && it.optionStatus == "6" } }
        button(club, 1001).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is SignUpClubDialog }
        val result = ShadowDialog.getLatestDialog()
        assertTrue(result.findViewById<TextView>(R.id.tv_success_msg).text.startsWith("报名成功"))
        // the lists reload: the session is now his, and cancellable
        waitUntil { shown(club).any { it.clubActivityId == 1001 && it.optionStatus == "1" } }
        assertEquals("取消\n报名", button(club, 1001).text.toString())
        // Cancelling at once restores the seeded state for the other tests.
        ClubApi.cancelToActivity(1001).blockingFirst()

        // signing up again for the next session of a past activity
        val mine = openMine(club)
        waitUntil { mine.mClubActivities.any { it.clubActivityId == 1003 } }
        // The row is added only to the local list. With status "5" the sign button acts on
        // nextClubActivityId, and signStatus "1" keeps that button enabled.
        mine.mClubActivities.add(MyClubActivity2(activityName = "健美操", optionStatus = "5", signStatus = "1", nextClubActivityId = 1006,
                nextMmdd = "--", nextStartTime = "18:00", nextEndTime = "19:30", nextSignInStudent = 0, nextMaxStudent = 25))
        // The list was changed directly, so the adapter has to be told before a row exists for it.
        mine.view!!.list(R.id.recycler_view).adapter!!.notifyDataSetChanged()
        waitUntil { rowOf(mine.view!!.list(R.id.recycler_view), mine.mClubActivities.size - 1) != null }
        rowOf(mine.view!!.list(R.id.recycler_view), mine.mClubActivities.size - 1)!!.findViewById<View>(R.id.tv_sign).performClick()
        val again = ShadowDialog.getLatestDialog() as SignUpClubDialog
        assertEquals("健美操", again.findViewById<TextView>(R.id.tv_clubName).text.toString())
        again.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil { again.findViewById<TextView>(R.id.tv_success_msg)?.text?.startsWith("报名成功") == true }
        // The backend, not the dialog, confirms that 1006 is now among his activities.
        assertTrue(myIds().contains(1006))
        ClubApi.cancelToActivity(1006).blockingFirst()
    }

    @Test
    fun j24_cancel() {
        val club = openClub()
        choose(club, day = 2, project = "羽毛球")
        waitUntil { shown(club).any { it.clubActivityId == 1003 && it.optionStatus == "1" } }
        button(club, 1003).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "取消成功" }
        // The cancel is checked against the backend first. The list reload is awaited after that.
        assertFalse(myIds().contains(1003))
        waitUntil { shown(club).any { it.clubActivityId == 1003 && it.optionStatus != "1" } }
        // Rejoining restores session 1003 for later tests.
        join(1003)
    }

    @Test
    fun j25_myClubs() {
        val mine = openMine(openClub())
        waitUntil { mine.mClubActivities.any { it.clubActivityId == 1003 } }
        waitUntil { texts(mine.view!!).contains("羽毛球提高班") }
        val list = mine.view!!.list(R.id.recycler_view)
        // The index is taken in the data list. rowOf() then adds the adapter's header count.
        val at = mine.mClubActivities.indexOfFirst { it.clubActivityId == 1003 }
        waitUntil { rowOf(list, at) != null }
        assertEquals("取消\n报名", rowOf(list, at)!!.findViewById<TextView>(R.id.tv_sign).text.toString())
    }

    // ---------------------------------------------------------------- rules

    @Test
    fun optionStatusSetsTheButton() {
        // The FrameLayout is only a parent for inflation, so holders can be created and bound
        // without a RecyclerView.
        val parent = FrameLayout(app)
        fun label(status: String, sign: String = "1"): Pair<String, Boolean> {
            val adapter = ClubContentAdapter(listOf(ClubActivity2(optionStatus = status, signStatus = sign)))
            val holder = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 0) }
            val button = holder.getView<TextView>(R.id.tv_club_signUp)
            return button.text.toString() to button.isEnabled
        }
        assertEquals("取消\n报名" to true, label("1"))
        assertEquals("活动\n正进\n行中" to true, label("2"))
        assertEquals("已经\n报名\n其他\n活动" to true, label("3"))
        assertEquals("活动\n已经\n失效" to true, label("4"))
        assertEquals("报名" to true, label("6"))
        assertEquals("报名\n已满" to true, label("7"))
        // With signStatus "1" the button stays enabled for every status listed. Only signStatus
        // "0" disables it, while the label stays 报名.
        assertEquals("报名" to false, label("6", "0"))
        // in my activities, signing up again needs the next session open
        val mine = MyClubContentAdapter(app, listOf(MyClubActivity2(optionStatus = "5", signStatus = "0"), MyClubActivity2(optionStatus = "1")))
        val holder: BaseViewHolder = mine.onCreateViewHolder(parent, 0).also { mine.onBindViewHolder(it, 0) }
        assertFalse(holder.getView<TextView>(R.id.tv_sign).isEnabled)
        // the same row, recycled for a sign-up he can cancel
        mine.onBindViewHolder(holder, 1)
        assertTrue(holder.getView<TextView>(R.id.tv_sign).isEnabled)
    }

    @Test
    fun cancelRefusedOnceStarted() {
        val club = openClub()
        choose(club, day = 2, project = "羽毛球")
        waitUntil { shown(club).any { it.clubActivityId == 1003 } }
        // the same session, as the list shows it once it has started
        shown(club).first { it.clubActivityId == 1003 }.optionStatus = "2"
        button(club, 1003).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("活动已经开始无法取消"))
        // After a short idle the backend still lists 1003, so the refused cancel sent nothing.
        idle(500)
        assertTrue(myIds().contains(1003))
    }

    @Test
    fun projectsOpenTheirOwnPage() {
        val club = openClub()
        val pager = club.view!!.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        val projects = club.view!!.findViewById<TabLayout>(R.id.tab_layout)
        // Before "我的" is opened, project tab 1 maps to pager page 1.
        tabView(projects, 1).performClick()
        assertEquals(1, pager.currentItem)
        // from the project popup, and from a club (not the last project) on the home page
        club.view!!.findViewById<View>(R.id.img_groupclub).performClick()
        val names = org.robolectric.Shadows.shadowOf(app).latestPopupWindow.contentView.list(R.id.recycler_dialogclub)
        waitUntil { names.findViewHolderForAdapterPosition(0) != null }
        // Choosing the first name in the project popup goes to page 0.
        names.row(0).findViewById<View>(R.id.tv_item_clubchoose).performClick()
        assertEquals(0, pager.currentItem)
        val titles = (0 until projects.tabCount).map { projects.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_title).text.toString() }
        val clubs = (club.activity as HomeActivity).page<com.brivoro.unirun.ui.fragment.home.HomeFragment>().view!!.list(R.id.recycler_view_club)
        waitUntil { clubs.adapter!!.itemCount == 3 }
        // Only a home club whose name matches a project tab other than the last is tried, since
        // the comment above excludes the last project.
        val at = (clubs.adapter as com.brivoro.unirun.ui.adapters.HomeClubAdapter).data.indexOfFirst { titles.indexOf(it.itemName) in 0 until titles.size - 1 }
        waitUntil { rowOf(clubs, at) != null }
        rowOf(clubs, at)!!.performClick()
        assertEquals(titles.indexOf((clubs.adapter as com.brivoro.unirun.ui.adapters.HomeClubAdapter).data[at].itemName), pager.currentItem)
        // after "我的" and back: one tab per project again, each after the page of my activities
        openMine(club)
        club.view!!.findViewById<View>(R.id.tv_club).performClick()
        assertEquals(4, projects.tabCount)
        tabView(projects, 2).performClick()
        // The page of my activities now comes first, so tab 2 opens pager page 2 + 1 = 3.
        assertEquals(3, pager.currentItem)
    }

    // ---------------------------------------------------------------- helpers

    private fun join(id: Int) {
        ApiClient.instance.clubService.joinToActivity(app.user!!.studentId, id).blockingFirst()
    }

    /**
     * Reads page 1 of his activities from the backend and keeps only the session IDs.
     */
    private fun myIds() = ApiClient.instance.clubService.getMyClubActivityList(app.user!!.studentId, 1).blockingFirst().data!!.map { it.clubActivityId }

    /** The club tab of HomeActivity, once its projects are in. */
    private fun openClub(): ClubFragment {
        val home = openHome()
        // Child 2 of home_tab is the club tab. The wait for 4 project tabs means the project list
        // has arrived.
        home.findViewById<ViewGroup>(R.id.home_tab).getChildAt(2).performClick()
        val club = home.page<ClubFragment>()
        waitUntil { club.view!!.findViewById<TabLayout>(R.id.tab_layout).tabCount == 4 }
        return club
    }

    /** Taps a day (0 = today) and then a project tab. */
    private fun choose(club: ClubFragment, day: Int, project: String) {
        val days = club.view!!.findViewById<TabLayout>(R.id.tab_date)
        tabView(days, day).performClick()
        settle(club)
        val projects = club.view!!.findViewById<TabLayout>(R.id.tab_layout)
        // The project is looked up by its tab title, so tab order does not matter. first() throws
        // if no tab has the title.
        val at = (0 until projects.tabCount).first { projects.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_title).text == project }
        tabView(projects, at).performClick()
        settle(club)
    }

    /** As a person would, lets the lists that a tap asked for come in before the next step. */
    private fun settle(club: ClubFragment) {
        waitUntil { shown(club).isNotEmpty() }
        // Ten rounds of idle(100) paired with a real 100 ms sleep, so that responses arriving on
        // background threads also get posted and run.
        repeat(10) { idle(100); Thread.sleep(100) }
    }

    /**
     * A TabLayout's first child is the strip that holds the tab views, in tab order.
     */
    private fun tabView(tabs: TabLayout, at: Int): View = (tabs.getChildAt(0) as ViewGroup).getChildAt(at)

    /** The list on the page the club pager shows. */
    private fun page(club: ClubFragment): ClubListFragment {
        val pager = club.view!!.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        // A fragment must both sit in the pager and be its current item, because several list
        // pages can be attached at once.
        return club.childFragmentManager.fragments.filterIsInstance<ClubListFragment>().first { it.view?.parent == pager && isCurrent(pager, it) }
    }

    private fun isCurrent(pager: android.support.v4.view.ViewPager, page: Fragment) =
            pager.adapter!!.instantiateItem(pager, pager.currentItem).also { pager.adapter!!.finishUpdate(pager) } === page

    private fun shown(club: ClubFragment) = page(club).mClubActivities

    private fun button(club: ClubFragment, sessionId: Int): TextView {
        val list = page(club).view!!.list(R.id.recycler_view)
        // The index is found again on each poll, because a reload can replace the list while the
        // test waits.
        waitUntil { rowOf(list, page(club).mClubActivities.indexOfFirst { it.clubActivityId == sessionId }) != null }
        return rowOf(list, page(club).mClubActivities.indexOfFirst { it.clubActivityId == sessionId })!!.findViewById(R.id.tv_club_signUp)
    }

    /** The row showing list item [position] (after any header), scrolled into view; null until it is laid out. */
    private fun rowOf(list: RecyclerView, position: Int): View? {
        // A negative position, as from indexOfFirst when nothing matches, gives null, so callers
        // keep waiting instead of failing.
        if (position < 0) return null
        val at = position + (list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount
        list.scrollToPosition(at)
        return list.findViewHolderForAdapterPosition(at)?.itemView
    }

    /** "我的" in the club tab: my activities on the first page. */
    private fun openMine(club: ClubFragment): MyClubListFragment {
        club.view!!.findViewById<View>(R.id.tv_mclub).performClick()
        // The test waits until a MyClubListFragment has a view, because the fragment is added
        // without that view being ready at once.
        waitUntil { club.childFragmentManager.fragments.filterIsInstance<MyClubListFragment>().any { it.view != null } }
        return club.childFragmentManager.fragments.filterIsInstance<MyClubListFragment>().first { it.view != null }
    }
}

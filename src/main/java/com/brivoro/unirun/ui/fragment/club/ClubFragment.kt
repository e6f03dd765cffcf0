/*
 * Shows a club page made of a scrollable row of project tabs, a row of week-day tabs and a pager
 * whose pages are list fragments, one per project. The presenter delivers projects through
 * getClubProject, which stores them in mClubProjectList. From that store, showClubProject,
 * showAllClubProject and showMyClubProject rebuild the tabs, the pages in mFragments and the popup
 * name list, then tell the pager adapter to reload. The tab listeners keep the chosen project in
 * mCurrentClubProject and write it, with the chosen week day, into the arguments of every page. A
 * ClubEvent received over EventBus can highlight a tab by its title and record its index in
 * tabHome, so the next tab change or a click on the all-clubs label clears that highlight.
 */
package com.brivoro.unirun.ui.fragment.club

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import com.chad.library.adapter.base.BaseQuickAdapter
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.ClubProject
import com.brivoro.unirun.entities.WeekDay
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.adapters.DialogclubAdapter
import com.brivoro.unirun.ui.fragment.clublist.ClubListFragment
import com.brivoro.unirun.ui.fragment.clublist.MyClubListFragment
import com.brivoro.unirun.utils.DateUtils
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.widget.ClubViewPager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.textColor

/**
 * View side of ClubFragmentPresenterImpl: setPresenter builds that presenter, onViewCreated asks
 * it for projects, and the answer comes back through getClubProject.
 */
@LayoutResAnnation(R.layout.fragment_club)
class ClubFragment : BaseFragment<HomeActivity, ClubFragmentPresenterImpl>(),
    ClubFragmentPresenterImpl.ClubFragmentView {
    /**
     * Projects last delivered by the presenter; each show method builds one tab and one
     * ClubListFragment per entry, in this order.
     */
    private var mClubProjectList: MutableList<ClubProject> = ArrayList()
    /**
     * Pages served by MyPagerAdapter; each show method clears and refills this list, and page
     * indexes shift by one whenever a MyClubListFragment leads it.
     */
    private var mFragments: MutableList<Fragment> = ArrayList()
    /**
     * Project of the last chosen tab, or null until one is chosen; the date listener reuses it
     * when it rewrites page arguments.
     */
    private var mCurrentClubProject: ClubProject? = null
    /**
     * Index of the tab styled by onEvent, or -1 when there is none; tab changes and onMyClubClick
     * undo that styling and set this back to -1.
     */
    private var tabHome = -1
    /**
     * Project names for the popup grid, kept in tab order; a null name is stored as an empty
     * string, so popup positions still line up with tab indexes.
     */
    private var list: MutableList<String> = ArrayList()
    /**
     * Holds no page list of its own and reads mFragments on every call, so it must be told to
     * reload after that list changes.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        // Pages are rebuilt when the mode changes (all / my), so every page is taken again from mFragments.
        override fun getItemPosition(obj: Any) = android.support.v4.view.PagerAdapter.POSITION_NONE

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        // Returns an empty title for every page; the visible titles come from the custom tab views
        // built in the show methods.
        override fun getPageTitle(position: Int): CharSequence? {
            return ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts until onDestroy, so events can arrive while the view is gone; onEvent
        // checks getView for that case.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the press ripple of the project tabs to the white colour resource; the !! throws if
        // the fragment has no context at this point.
        getView()!!.findViewById<TabLayout>(R.id.tab_layout).setTabRippleColor(
            ColorStateList.valueOf(
                getContext()?.getResources()?.getColor(R.color.white)!!
            )
        )
        getView()!!.findViewById<TabLayout>(R.id.tab_layout).setTabMode(TabLayout.MODE_SCROLLABLE)
        // The project tab listener styles the old and new tab titles, moves the pager, and pushes
        // the chosen project and chosen day into the arguments of every page.
        getView()!!.findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            /**
             * 取消选定的选项卡。
             *
             * @param tab
             */
            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Puts the old tab title back to normal style; a tab without a custom view is
                // skipped by the safe calls.
                val tvTitle = tab.customView?.findViewById<TextView>(R.id.tv_title)
                tvTitle?.isSelected = false
                tvTitle?.textColor = resources.getColor(R.color.textColor)
                tvTitle?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvTitle?.background = resources.getDrawable(R.color.white)
                // Also undoes the onEvent styling, which select() never touched, so that two
                // titles do not stay bold at once.
                if (tabHome > -1) {
                    val tvTitleHome =
                        getView()!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(tabHome)?.customView?.findViewById<TextView>(
                            R.id.tv_title
                        )
                    tvTitleHome?.isSelected = false
                    tvTitleHome?.textColor = resources.getColor(R.color.textColor)
                    tvTitleHome?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    tabHome = -1
                }
            }

            /**
             * 选定一个选项卡
             *
             * @param tab
             */
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Marks the all-clubs list as not shown, so the next click on that label rebuilds
                // it.
                getView()!!.findViewById<TextView>(R.id.tv_all_club).setTag(false)
                val tvTitle = tab.customView?.findViewById<TextView>(R.id.tv_title)
                tvTitle?.isSelected = true
                tvTitle?.textColor = resources.getColor(R.color.black)
                tvTitle?.background = resources.getDrawable(R.drawable.layer_clubtextblackline)
                tvTitle?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                // The all-clubs label loses its selected look because a single project is now
                // chosen.
                getView()!!.findViewById<TextView>(R.id.tv_all_club)
                    .setTextColor(resources.getColor(R.color.textColor))
                getView()!!.findViewById<TextView>(R.id.tv_all_club)
                    .setBackground(resources.getDrawable(R.color.white))
                getView()!!.findViewById<TextView>(R.id.tv_all_club)
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                // Pager index is tab position plus the leading pages: showMyClubProject puts
                // MyClubListFragment at page 0 and project tab i at page i + 1, the other show
                // methods put tab i at page i.
                getView()!!.findViewById<ClubViewPager>(R.id.view_pager)
                    .setCurrentItem(tab.position + leadingPages())
                getView()!!.findViewById<CardView>(R.id.card_club_date)
                    .setVisibility(View.VISIBLE)
                // Every page gets the same bundle: the tab's project and the day of the selected
                // date tab. That cast needs a selected date tab; showWeekDay selects the first day
                // before any project tabs exist.
                for (fragment in mFragments) {
                    mCurrentClubProject = tab.tag as ClubProject
                    val bundle = Bundle()
                    bundle.putParcelable("intent_club_project", mCurrentClubProject)
                    bundle.putParcelable(
                        "intent_club_weekday", getView()!!.findViewById<TabLayout>(
                            R.id.tab_date
                        )
                            .getTabAt(getView()!!.findViewById<TabLayout>(R.id.tab_date).getSelectedTabPosition())
                            ?.getTag() as WeekDay
                    )
                    fragment.arguments = bundle
                }
                // Covers the case where no tab was selected before, when onTabUnselected does not
                // run and the onEvent styling would otherwise stay.
                if (tabHome > -1) {
                    val tvTitleHome =
                        getView()!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(tabHome)?.customView?.findViewById<TextView>(
                            R.id.tv_title
                        )
                    tvTitleHome?.isSelected = false
                    tvTitleHome?.textColor = resources.getColor(R.color.textColor)
                    tvTitleHome?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    tabHome = -1
                }
            }
        })
        //日期标签的监听开启点击事件
        getView()!!.findViewById<TabLayout>(R.id.tab_date).setTabRippleColor(
            ColorStateList.valueOf(
                getContext()?.getResources()?.getColor(R.color.white)!!
            )
        )
        // The date listener restyles the day cells and sends the chosen day, together with
        // mCurrentClubProject, into the arguments of every page.
        getView()!!.findViewById<TabLayout>(R.id.tab_date).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            /**
             * 取消选定的选项卡。
             *
             * @param tab
             */
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Looks up the two text views of the tab_week_day layout that showWeekDay inflated
                // for this tab.
                val weekDay = tab?.customView?.findViewById<TextView>(R.id.tv_dayOfWeek)
                val monthDay = tab?.customView?.findViewById<TextView>(R.id.tv_dayOfMonth)
                monthDay?.setTextColor(resources.getColor(R.color.textColor))
                monthDay?.background = resources.getDrawable(R.drawable.shape_dateitem_club_white)
                weekDay?.setTextColor(resources.getColor(R.color.textColor))
            }

            /**
             * 选定一个选项卡
             *
             * @param tab
             */
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val weekDay = tab?.customView?.findViewById<TextView>(R.id.tv_dayOfWeek)
                val monthDay = tab?.customView?.findViewById<TextView>(R.id.tv_dayOfMonth)
                monthDay?.textColor = resources.getColor(R.color.white)
                monthDay?.background = resources.getDrawable(R.drawable.shape_dateitem_club)
                weekDay?.setTextColor(resources.getColor(R.color.orange_fg))
                // mCurrentClubProject is still null if no project tab has been chosen yet, and
                // then a null project is put into each bundle.
                for (fragment in mFragments) {
                    val bundle = Bundle()
                    bundle.putParcelable("intent_club_weekday", tab?.tag as WeekDay)
                    bundle.putParcelable("intent_club_project", mCurrentClubProject)
                    fragment.arguments = bundle
                }
            }
        })
        // The date tabs are built before projects are requested, so the later project tab
        // selection finds a selected day.
        showWeekDay()
        // The answer arrives in getClubProject, which builds the tabs; if mPresenter is null,
        // nothing is requested.
        mPresenter?.getClubProjectList()

        // Uses the child fragment manager, so the pages are owned by this fragment and not by the
        // activity.
        getView()!!.findViewById<ClubViewPager>(R.id.view_pager).setAdapter(
            MyPagerAdapter(
                getChildFragmentManager()
            )
        )
        // Keeps up to five pages on each side of the current one alive, instead of the default of
        // one.
        getView()!!.findViewById<ClubViewPager>(R.id.view_pager).setOffscreenPageLimit(5)
        //开启滑动滚动
        getView()!!.findViewById<ClubViewPager>(R.id.view_pager).setScroll(true)
        getView()!!.findViewById<ProgressBar>(R.id.progress_club).max = 100
        // 41.66667.toInt() truncates to 41, so the bar starts at 41 out of 100.
        getView()!!.findViewById<ProgressBar>(R.id.progress_club).progress = 41.66667.toInt()
        // Opens the popup grid with the names in list, as the last show method filled it.
        getView()!!.findViewById<ImageView>(R.id.img_groupclub)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    showPopup(list)
                }
            })


        // Switches to my-clubs mode: it enlarges this label, hides the date card, the choose card
        // and the other sections, and rebuilds the pages with showMyClubProject, which puts
        // MyClubListFragment first.
        getView()!!.findViewById<TextView>(R.id.tv_mclub)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {//点击我的超话
                    getView()!!.findViewById<TextView>(R.id.tv_club).textSize = 15f
                    getView()!!.findViewById<TextView>(R.id.tv_club)
                        .setBackground(resources.getDrawable(R.color.white))
                    getView()!!.findViewById<TextView>(R.id.tv_mclub).textSize = 20f
                    getView()!!.findViewById<TextView>(R.id.tv_mclub)
                        .setBackground(resources.getDrawable(R.drawable.layer_clubtextview))
                    getView()!!.findViewById<LinearLayout>(R.id.ll_gsjlbdgndkl)
                        .setVisibility(View.GONE)
                    getView()!!.findViewById<TextView>(R.id.tv_dividr)
                        .setVisibility(View.GONE)
                    getView()!!.findViewById<RelativeLayout>(R.id.rl_jlbkc_club)
                        .setVisibility(View.GONE)
                    getView()!!.findViewById<CardView>(R.id.card_choose).setVisibility(View.GONE)
                    getView()!!.findViewById<CardView>(R.id.card_club_date)
                        .setVisibility(View.GONE)
                    getView()!!.findViewById<ClubViewPager>(R.id.view_pager)
                        .getAdapter()?.notifyDataSetChanged()
                    getView()!!.findViewById<ImageView>(R.id.img_notjoinclub)
                        .setVisibility(View.GONE)
                    getView()!!.findViewById<RelativeLayout>(R.id.rv_tuijianclub)
                        .setVisibility(View.GONE)

                    showMyClubProject()

                }
            })
        // Switches the labels back and shows again the sections hidden by the my-clubs click. Tabs
        // and pages are not rebuilt here, so notifyDataSetChanged reloads the pages that the last
        // show method built.
        getView()!!.findViewById<TextView>(R.id.tv_club)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {//点击超话
                    getView()!!.findViewById<TextView>(R.id.tv_mclub).textSize = 15f
                    getView()!!.findViewById<TextView>(R.id.tv_mclub)
                        .setBackground(resources.getDrawable(R.color.white))
                    getView()!!.findViewById<TextView>(R.id.tv_club).textSize = 20f
                    getView()!!.findViewById<TextView>(R.id.tv_club)
                        .setBackground(resources.getDrawable(R.drawable.layer_clubtextview))
                    getView()!!.findViewById<ImageView>(R.id.img_notjoinclub)
                        .setVisibility(View.GONE)
                    getView()!!.findViewById<RelativeLayout>(R.id.rv_tuijianclub)
                        .setVisibility(View.GONE)
                    getView()!!.findViewById<LinearLayout>(R.id.ll_gsjlbdgndkl)
                        .setVisibility(View.VISIBLE)
                    getView()!!.findViewById<TextView>(R.id.tv_dividr)
                        .setVisibility(View.VISIBLE)
                    getView()!!.findViewById<RelativeLayout>(R.id.rl_jlbkc_club)
                        .setVisibility(View.VISIBLE)
                    getView()!!.findViewById<CardView>(R.id.card_choose).setVisibility(View.VISIBLE)
                    getView()!!.findViewById<CardView>(R.id.card_club_date)
                        .setVisibility(View.VISIBLE)
                    getView()!!.findViewById<ClubViewPager>(R.id.view_pager)
                        .getAdapter()?.notifyDataSetChanged()

                }
            })
    }

    /**
     * Adds the date tabs unselected and then selects the first one, so the date listener fires
     * only once and writes that day into the page arguments.
     */
    private fun showWeekDay() {
        // Removing all tabs first keeps a repeated call from adding a second week of tabs.
        getView()!!.findViewById<TabLayout>(R.id.tab_date).removeAllTabs()
        // Each entry becomes one tab whose custom view shows dayOfWeek and dayOfMonth and whose
        // tag is the WeekDay itself, which later casts rely on.
        val weekDayList = DateUtils.getWeekDayList()
        for (day in weekDayList) {
            val tab = getView()!!.findViewById<TabLayout>(R.id.tab_date).newTab()
            val view: View =
                LayoutInflater.from(getContext()).inflate(R.layout.tab_week_day, null)
            val weekDay = view.findViewById<TextView>(R.id.tv_dayOfWeek)
            val monthDay = view.findViewById<TextView>(R.id.tv_dayOfMonth)

            weekDay.text = day.dayOfWeek
            monthDay.text = day.dayOfMonth
            tab.setCustomView(view)
            tab.tag = day
            getView()!!.findViewById<TabLayout>(R.id.tab_date).addTab(tab, false)
        }
        // If the day list is empty there is no tab 0, and nothing is selected.
        getView()!!.findViewById<TabLayout>(R.id.tab_date).getTabAt(0)?.select()
    }

    /**
     * Shows all clubs once. The Boolean tag on tv_all_club records whether that list is shown, and
     * a null or false tag lets the block run; it sets the tag to true, rebuilds tabs and pages,
     * posts MsgLWJ and moves the pager to page 0. The onEvent styling is undone whether or not the
     * block ran.
     */
    @OnClick(R.id.tv_all_club)
    fun onMyClubClick() {
        // A tag that was never set reads as null, which counts as not shown, as on the first
        // click.
        val isAllShown = if (getView()!!.findViewById<TextView>(R.id.tv_all_club).getTag() != null)
            getView()!!.findViewById<TextView>(R.id.tv_all_club).getTag() as Boolean
        else null
        if (isAllShown != true) {
            getView()!!.findViewById<TextView>(R.id.tv_all_club).setTag(true)
            getView()!!.findViewById<TextView>(R.id.tv_all_club)
                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            getView()!!.findViewById<TextView>(R.id.tv_all_club)
                .setBackground(resources.getDrawable(R.drawable.layer_clubtextblackline))
            // getSelectedTabPosition returns -1 when no tab is selected, and getTabAt(-1) then
            // gives null, so tabCurrent is null in that case.
            val currentIndex =
                getView()!!.findViewById<TabLayout>(R.id.tab_layout).getSelectedTabPosition()
            val tabCurrent =
                getView()!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(currentIndex)
            if (tabCurrent != null) {
                getView()!!.findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
                showAllClubProject()
            }
            showAllClubProject()
            // Posts the MsgLWJ singleton itself, so every subscriber for that type receives the
            // same object.
            EventBus.getDefault().post(MsgLWJ)
            // Page 0 is the first project, because showAllClubProject adds no leading page.
            getView()!!.findViewById<ClubViewPager>(R.id.view_pager).setCurrentItem(0)
            val tvTitle = tabCurrent?.customView?.findViewById<TextView>(R.id.tv_title)
            tvTitle?.setTextColor(resources.getColor(R.color.textColor))
            getView()!!.findViewById<CardView>(R.id.card_club_date).setVisibility(View.VISIBLE)
        }
        // Runs on every click, including one made while all clubs are already shown.
        if (tabHome > -1) {
            val tvTitleHome =
                getView()!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(tabHome)?.customView?.findViewById<TextView>(
                    R.id.tv_title
                )
            tvTitleHome?.isSelected = false
            tvTitleHome?.textColor = resources.getColor(R.color.textColor)
            tvTitleHome?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            tabHome = -1
        }
    }

    /**
     * 显示全部超话项目
     */
    private fun showAllClubProject() {
        // Rebuilds in all-clubs mode with one tab and one ClubListFragment per project, so page
        // index equals tab index. Each page's bundle carries its project and an explicit null
        // under intent_club_all.
        list.clear()
        mFragments.clear()
        getView()!!.findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()//移除切换的标签
        for (itemAllClubProject in mClubProjectList) {
            val tab = getView()!!.findViewById<TabLayout>(R.id.tab_layout).newTab()
            val view: View = LayoutInflater.from(getContext())
                .inflate(R.layout.item_tablayout, null)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = itemAllClubProject.itemName
            tab.setCustomView(view)
            tab.tag = itemAllClubProject
            // Adding with false selects nothing, so building the tabs fires no onTabSelected.
            getView()!!.findViewById<TabLayout>(R.id.tab_layout).addTab(tab, false)
            val mFragmentAll: Fragment = ClubListFragment()
            // 加载显示的数据
            val bundle = Bundle()
            bundle.putParcelable(
                "intent_club_project",
                itemAllClubProject
            )
            bundle.putParcelable("intent_club_all", null)

            mFragmentAll.setArguments(bundle)
            mFragments.add(
                mFragmentAll
            )
            list.add(itemAllClubProject.itemName ?: "")
        }

        // The reload runs once, after mFragments holds every page.
        getView()!!.findViewById<ClubViewPager>(R.id.view_pager).getAdapter()?.notifyDataSetChanged()

    }

    /**
     * 显示我的超话项目
     */
    private fun showMyClubProject() {
        // Empties the popup names, the tabs and the pages before they are rebuilt.
        list.clear()
        // With three projects, MyClubListFragment becomes page 0 and projects 0 to 2 become pages
        // 1 to 3, while the tabs hold only the three projects; leadingPages turns tab 1 into page
        // 2.
        mFragments.clear()
        getView()!!.findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        // 我加入的超话
        mFragments.add(MyClubListFragment())
        // 俱乐部项目
        for (itemMyClubProject in mClubProjectList) {
            val tab = getView()!!.findViewById<TabLayout>(R.id.tab_layout).newTab()
            val view = LayoutInflater.from(getContext())
                .inflate(R.layout.item_tablayout, null)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = itemMyClubProject.itemName
            tab.setCustomView(view)
            tab.tag = itemMyClubProject
            getView()!!.findViewById<TabLayout>(R.id.tab_layout).addTab(tab, false)
            //添加数据
            val mFragmentAll: Fragment = ClubListFragment()
            // 加载显示的数据
            val bundle = Bundle()
            bundle.putParcelable(
                "intent_club_project",
                itemMyClubProject
            )
            // Unlike showAllClubProject, this bundle has no intent_club_all entry.
            mFragmentAll.setArguments(bundle)
            mFragments.add(
                mFragmentAll
            )
            list.add(itemMyClubProject.itemName ?: "")
        }

        // list holds only project names, so popup position 0 is project 0; leadingPages adds the
        // offset for MyClubListFragment when the pager is moved.
        getView()!!.findViewById<ClubViewPager>(R.id.view_pager).getAdapter()?.notifyDataSetChanged()
    }

    /**
     * 显示超话项目
     */
    private fun showClubProject() {
        // Rebuilds the pages and names in plain mode, with page index equal to tab index;
        // getClubProject calls it each time the presenter delivers projects.
        list.clear()
        mFragments.clear()
        // 俱乐部项目
        for (itemClubProject in mClubProjectList) {
            val tab = getView()!!.findViewById<TabLayout>(R.id.tab_layout).newTab()
            val view = LayoutInflater.from(getContext())
                .inflate(R.layout.item_tablayout, null)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = itemClubProject.itemName
            tab.setCustomView(view)
            tab.tag = itemClubProject
            // Added unselected, so no page arguments are rewritten while building; the project and
            // date listeners do that later.
            getView()!!.findViewById<TabLayout>(R.id.tab_layout).addTab(tab, false)
            val mFragmentAll: Fragment = ClubListFragment()
            // 加载显示的数据
            val bundle = Bundle()
            bundle.putParcelable(
                "intent_club_project",
                itemClubProject
            )
            mFragmentAll.setArguments(bundle)
            mFragments.add(
                mFragmentAll
            )
            list.add(itemClubProject.itemName ?: "")
        }
        // If projects arrive before onViewCreated sets the adapter, the safe call skips the
        // reload, and the adapter reads the filled mFragments once it is set.
        getView()!!.findViewById<ClubViewPager>(R.id.view_pager).getAdapter()?.notifyDataSetChanged()
    }

    /**
     * No threadMode is given, so EventBus uses its default and calls this method on the posting
     * thread.
     */
    @Subscribe
    fun onEvent(event: ClubEvent) {
        // Only tag 4 is handled. The matching tab is found by comparing its title text with
        // event.msg, and it is styled as selected without calling select(). Its index is stored in
        // tabHome so the next tab change can undo that styling. Skipped while there is no view.
        if (event.tag != null && event.tag == ClubEvent.HOME_CLUB && getView() != null) {
            val count = getView()!!.findViewById<TabLayout>(R.id.tab_layout).getTabCount()
            for (i in 0 until count) {
                // Runs for every tab and marks all clubs as not shown, so the next click on that
                // label rebuilds them.
                getView()!!.findViewById<TextView>(R.id.tv_all_club).setTag(false)
                val tab = getView()!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)
                val tvTitle = tab?.customView?.findViewById<TextView>(R.id.tv_title)
                // TextUtils.equals treats two nulls as equal, so a tab without a title view
                // matches a null msg.
                if (TextUtils.equals(tvTitle?.text, event.msg)) {
                    tvTitle?.isSelected = true
                    tvTitle?.textColor = resources.getColor(R.color.colorAccent)
                    tvTitle?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    getView()!!.findViewById<TextView>(R.id.tv_all_club)
                        .setTextColor(resources.getColor(R.color.textColor))
                    getView()!!.findViewById<TextView>(R.id.tv_all_club)
                        .setBackground(resources.getDrawable(R.color.white))
                    getView()!!.findViewById<TextView>(R.id.tv_all_club)
                        .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    // Uses the same offset as the project tab listener: with MyClubListFragment
                    // first, tab 2 shows page 3.
                    getView()!!.findViewById<ClubViewPager>(R.id.view_pager)
                        .setCurrentItem(
                            (getView()!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)
                                ?.getPosition() ?: 0) + leadingPages()
                        )
                    getView()!!.findViewById<CardView>(R.id.card_club_date)
                        .setVisibility(View.VISIBLE)
                    // Applies the same argument update as onTabSelected, using the matched tab's
                    // project and the selected date tab's day.
                    for (fragment in mFragments) {
                        mCurrentClubProject =
                            getView()!!.findViewById<TabLayout>(R.id.tab_layout)
                                .getTabAt(i)?.getTag() as ClubProject
                        val bundle = Bundle()
                        bundle.putParcelable("intent_club_project", mCurrentClubProject)
                        bundle.putParcelable(
                            "intent_club_weekday",
                            getView()!!.findViewById<TabLayout>(
                                R.id.tab_date
                            ).getTabAt(
                                getView()!!.findViewById<TabLayout>(R.id.tab_date)
                                    .getSelectedTabPosition()
                            )?.getTag() as WeekDay
                        )
                        fragment.arguments = bundle
                    }
                    // Recorded after the arguments are set, so the tab listeners and onMyClubClick
                    // can later undo this title's styling.
                    tabHome = i
                }
            }
        }
    }

    /**
     * The presenter's state callbacks are empty, so loading, error and empty states change nothing
     * on screen.
     */
    override fun showEmpty() {}

    override fun showError() {}

    override fun showContent() {}

    /**
     * Gives the fragment's root view, which is null before the view is created and after it is
     * destroyed.
     */
    override val layoutView: View? get() {
        return getView()
    }

    override fun getClubProject(clubProjectList: List<ClubProject>) {
        // Replaces the projects held, so a request repeated by a recreated view does not list
        // them twice.
        mClubProjectList.clear()
        // Keeps the presenter's order, which sets the order of tabs, pages and popup names.
        mClubProjectList.addAll(clubProjectList)
        showClubProject()
    }

    /** Pages before project tab 0: the MyClubListFragment that showMyClubProject puts first, or none. */
    private fun leadingPages() = if (mFragments.firstOrNull() is MyClubListFragment) 1 else 0

    /**
     * Creates a new presenter, passing this fragment for both constructor arguments.
     */
    override fun setPresenter(): ClubFragmentPresenterImpl? {
        return ClubFragmentPresenterImpl(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate; after this, no ClubEvent reaches the
        // fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Singleton that onMyClubClick posts as an event; its mutable flag is shared by every holder,
     * and nothing shown here changes it.
     */
    object MsgLWJ {
        var flag = true
    }

    /**
     * Shows the project names as a three-column grid in a dropdown under rl_jlbkc_club; a click on
     * an item's child view selects the matching tab and page.
     */
    fun showPopup(list: List<String>) {
        //1.构造一个PopupWindow，参数依次是加载的View，宽高
        val view =
            layoutInflater.inflate(R.layout.dialog_club, null)
        // Full width and content height; the last argument makes it focusable, so a tap outside or
        // the back key can dismiss it.
        val popWindow =
            PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )

        //设置背景色
        popWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        //设置点击外部可取消
        popWindow.isOutsideTouchable = true
        //获得焦点
        popWindow.isFocusable = true
        // Shown right under rl_jlbkc_club with no x or y offset, before its grid is filled further
        // down in this same call.
        popWindow.showAsDropDown(
            getView()!!.findViewById<RelativeLayout>(R.id.rl_jlbkc_club),
            0, 0, Gravity.BOTTOM
        )
        // The close icon dismisses the popup; nothing else here dismisses it.
        view.findViewById<ImageView>(R.id.img_close_dialogclub)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    popWindow.dismiss()
                }
            })
        // Three columns, so seven names, for example, fill three rows: 3, 3 and 1.
        view.findViewById<RecyclerView>(R.id.recycler_dialogclub).setLayoutManager(
            GridLayoutManager(
                getActivity(), 3
            )
        )
        // Receives the list passed in, which onViewCreated takes from the field filled by the last
        // show method.
        val adapter = DialogclubAdapter(list)
        // Listens for clicks on child views of an item, not for clicks on the whole item.
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Popup position maps to the tab at the same index, and to its pager page,
                // following the same offset as tab selection.
                getView()!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(position)?.select()
                // Example: in my-clubs mode, position 0 selects tab 0 and opens page 1, the first
                // project page after MyClubListFragment.
                getView()!!.findViewById<ClubViewPager>(R.id.view_pager)
                    .setCurrentItem(position + leadingPages())
            }
        })
        view.findViewById<RecyclerView>(R.id.recycler_dialogclub).setAdapter(adapter)
    }
}

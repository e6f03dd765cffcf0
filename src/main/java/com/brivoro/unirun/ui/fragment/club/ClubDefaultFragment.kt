/*
 * Shows a club screen with a scrollable row of project tabs, a row of week-day tabs, a paged list
 * of club activities, a banner and a joined/total progress bar. Choosing a project tab, a day tab,
 * a popup item or the "all" label sets mCurrentClubProject, mWeekDay and mPageNo.
 * getClubActivityListById then fetches that page into clubDetailLists, which the adapter displays.
 * Page 1 replaces the list, and later pages from load-more are appended. ClubEvents arriving
 * through EventBus between onCreate and onDestroy restyle a matching project tab, reload the
 * current list or reload the whole screen.
 */
package com.brivoro.unirun.ui.fragment.club

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.OnClick

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.brivoro.unirun.Constants
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.entities.ClubProject
import com.brivoro.unirun.entities.WeekDay
import com.brivoro.unirun.enums.ClubOptionStatus
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.ClubApi
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.activity.sportsrecord.SportsRecordActivity
import com.brivoro.unirun.ui.adapters.ClubContentAdapter
import com.brivoro.unirun.ui.adapters.DialogclubAdapter
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter
import com.brivoro.unirun.ui.fragment.requireView
import com.brivoro.unirun.ui.fragment.home.SignUpClubDialog
import com.brivoro.unirun.utils.DateUtils
import com.brivoro.unirun.utils.GlideEngine
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.createWaitDialog

import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Fragment backed by the layout named in the annotation. It creates no presenter, and all loading
 * is done here through direct API calls.
 */
@LayoutResAnnation(R.layout.fragment_clubdefault)
class ClubDefaultFragment :
    BaseFragment<HomeActivity, BaseFragmentPresenter>() {
    /**
     * Created by initClubAdapter and created again by showClubs. It is null before onViewCreated
     * reaches initClubAdapter, so every use goes through ?.
     */
    private var clubNewAdapter: ClubContentAdapter? = null
    /**
     * Joined and total counts, shown as text and as the progress ratio. Both stay 0 until
     * getJoinNums answers.
     */
    private var joinNum = 0
    private var totalNum = 0
    /**
     * Project whose itemId filters the activity list. Null means no project filter, as after the
     * "all" label is tapped.
     */
    private var mCurrentClubProject: ClubProject? = null
    /**
     * Day taken from the selected date tab's tag. Its param is sent as queryTime.
     */
    private var mWeekDay: WeekDay? = null
    /**
     * Projects from the last getClubProjectList response, cleared and refilled in place, one tab
     * per entry.
     */
    private var mClubProjectList: MutableList<ClubProject> =
        ArrayList()
    /**
     * Index of a project tab that a HOME_CLUB event styled without selecting it, or -1 when there
     * is none. Tab selection, tab unselection and the "all" label reset that tab's look and set
     * this back to -1.
     */
    private var tabHome: Int = -1
    /**
     * Project names in the same order as the project tabs, so a popup position is also a tab
     * index. It is emptied whenever the tabs are removed.
     */
    private var list: MutableList<String> = ArrayList()
    /**
     * Backing list handed to ClubContentAdapter. It is only cleared and filled in place, and each
     * change is followed by notifyDataSetChanged.
     */
    var clubDetailLists: MutableList<ClubActivity2> =
        ArrayList()
    /**
     * Page to request next. It is reset to 1 whenever the filter changes and incremented by
     * load-more, and the response handlers read it to decide whether to clear the list first.
     */
    private var mPageNo: Int = 1
    /**
     * Position of the project tab to select again once showTypeTablayout rebuilds the tabs; -1
     * leaves them all unselected.
     */
    private var selectionType: Int = -1

    override fun setPresenter(): BaseFragmentPresenter? {
        return null
    }

    /**
     * Both tab listeners are registered before showWeekDay, because selecting date tab 0 there
     * fires the date listener. That listener sets mWeekDay and loads page 1 with no project
     * filter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TabLayout>(R.id.tab_layout_clubdefault)
            .setTabRippleColor(
                ColorStateList.valueOf(
                    context?.resources?.getColor(
                        R.color.white
                    )!!
                )
            )
        view.findViewById<TabLayout>(R.id.tab_layout_clubdefault)
            .tabMode = TabLayout.MODE_SCROLLABLE
        view.findViewById<TabLayout>(R.id.tab_layout_clubdefault)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Selecting a project clears the "all" label's tag so its next tap acts again, and
                // bolds and underlines this tab. It turns the "all" label back to plain and loads
                // page 1 for this project and the currently selected day.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    selectionType = tab.position
                    requireView().findViewById<TextView>(R.id.tv_all_clubdefault).tag = false
                    val tvTile =
                        tab.customView?.findViewById<TextView>(R.id.tv_title)
                    tvTile?.isSelected = true
                    tvTile?.setTextColor(resources.getColor(R.color.black))
                    tvTile?.background =
                        resources.getDrawable(R.drawable.layer_clubtextblackline)
                    tvTile?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    requireView().findViewById<TextView>(R.id.tv_all_clubdefault)
                        .setTextColor(resources.getColor(R.color.textColor))
                    requireView().findViewById<TextView>(R.id.tv_all_clubdefault)
                        .background = resources.getDrawable(R.color.white)
                    requireView().findViewById<TextView>(R.id.tv_all_clubdefault)
                        .typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    requireView().findViewById<CardView>(R.id.card_clubdefault_date).visibility =
                        View.VISIBLE
                    // The tag is the ClubProject set in showTypeTablayout.
                    mCurrentClubProject =
                        tab.tag as ClubProject
                    // The day is read from whichever date tab is selected now, so the project
                    // filter combines with the current day.
                    mWeekDay =
                        requireView().findViewById<TabLayout>(R.id.tab_date_clubdefault).getTabAt(requireView().findViewById<TabLayout>(R.id.tab_date_clubdefault).selectedTabPosition)?.tag as WeekDay
                    // A new project starts again from page 1.
                    mPageNo = 1
                    getClubActivityListById(mWeekDay?.param, mCurrentClubProject?.itemId, mPageNo)
                    clubNewAdapter?.notifyDataSetChanged()


                    // A tab restyled by a HOME_CLUB event was never selected through TabLayout, so
                    // onTabUnselected never runs for it; its look is reset here by hand.
                    if (tabHome > -1) {
                        val tabAt =
                            requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault)
                                .getTabAt(tabHome)
                        val tabTextView: TextView? =
                            tabAt?.customView?.findViewById(R.id.tv_title)
                        tabTextView?.isSelected = false
                        tabTextView?.setTextColor(resources.getColor(R.color.textColor))
                        tabTextView?.typeface =
                            Typeface.defaultFromStyle(Typeface.NORMAL)
                        tabHome = -1
                    }

                }

                // Restores the plain look of the tab losing selection. The "all" label is not
                // touched here.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val tvTile =
                        tab.customView?.findViewById<TextView>(R.id.tv_title)
                    tvTile?.isSelected = false
                    tvTile?.setTextColor(resources.getColor(R.color.textColor))
                    tvTile?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    tvTile?.background = resources.getDrawable(R.color.white)

                    if (tabHome > -1) {
                        val tabAt =
                            requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault)
                                .getTabAt(tabHome)
                        val tabTextView: TextView? =
                            tabAt?.customView?.findViewById(R.id.tv_title)
                        tabTextView?.isSelected = false
                        tabTextView?.setTextColor(resources.getColor(R.color.textColor))
                        tabTextView?.typeface =
                            Typeface.defaultFromStyle(Typeface.NORMAL)
                        tabHome = -1
                    }

                }

                // Reselecting the same project loads nothing.
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        requireView().findViewById<TabLayout>(R.id.tab_date_clubdefault).setTabRippleColor(
            ColorStateList.valueOf(
                context?.resources?.getColor(
                    R.color.white
                )!!
            )
        )
        requireView().findViewById<TabLayout>(R.id.tab_date_clubdefault)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                // Highlights the chosen day and loads page 1 for it, keeping the current project
                // filter, which is null while "all" is active.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val dayOfWeekTv: TextView? = tab?.customView?.findViewById(R.id.tv_dayOfWeek)
                    val dayOfMonthTv: TextView? = tab?.customView?.findViewById(R.id.tv_dayOfMonth)
                    dayOfMonthTv?.setTextColor(resources.getColor(R.color.white))
                    dayOfMonthTv?.background =
                        resources.getDrawable(R.drawable.shape_dateitem_club)
                    dayOfWeekTv?.setTextColor(resources.getColor(R.color.orange_fg))
                    // The tag is the WeekDay set in showWeekDay.
                    mWeekDay = tab?.tag as WeekDay
                    // A new day starts again from page 1.
                    mPageNo = 1
                    getClubActivityListById(mWeekDay?.param, mCurrentClubProject?.itemId, mPageNo)
                    clubNewAdapter?.notifyDataSetChanged()

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val dayOfWeekTv: TextView? = tab?.customView?.findViewById(R.id.tv_dayOfWeek)
                    val dayOfMonthTv: TextView? = tab?.customView?.findViewById(R.id.tv_dayOfMonth)
                    dayOfMonthTv?.setTextColor(resources.getColor(R.color.textColor))
                    dayOfMonthTv?.background =
                        resources.getDrawable(R.drawable.shape_dateitem_club_white)
                    dayOfWeekTv?.setTextColor(resources.getColor(R.color.textColor))
                }

                override fun onTabReselected(p0: TabLayout.Tab?) {
                }
            })

        // getClubProjectList rebuilds the project tabs when it answers. showWeekDay's selection of
        // tab 0 sends the first activity request, and getJoinNums and getClubBanner follow below.
        getClubProjectList()
        showWeekDay()
        // The progress bar starts empty until getJoinNums calls changeProgress.
        requireView().findViewById<ProgressBar>(R.id.progress_clubdefault).apply {
            max = 100
            progress = 0
        }
        // showWeekDay has already sent the first list request. Its handler fills clubDetailLists,
        // the same list handed to the adapter here.
        initClubAdapter()

        // Shows 0 and 0 until getJoinNums replaces them.
        requireView().findViewById<TextView>(R.id.tv_joinnum_clubdefault).text =
            joinNum.toString()
        requireView().findViewById<TextView>(R.id.tv_totalnum_clubdefault).text =
            totalNum.toString()
        getJoinNums()
        getClubBanner()
        // The "all" label clears the project filter; see onALLClubClick.
        requireView().findViewById<TextView>(R.id.tv_all_clubdefault)
            .setOnClickListener { onALLClubClick() }
    }

    /**
     * Creates a new adapter over clubDetailLists and wires up the list, paging and sign-up
     * buttons. showClubs calls this again, which replaces the adapter and registers the listeners
     * anew.
     */
    fun initClubAdapter() {
        clubNewAdapter = ClubContentAdapter(clubDetailLists)
        requireView().findViewById<RecyclerView>(R.id.recycler_clubdefault).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_clubdefault).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_clubdefault).isNestedScrollingEnabled =
            false

        requireView().findViewById<RecyclerView>(R.id.recycler_clubdefault).adapter = clubNewAdapter
        clubNewAdapter?.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_clubdefault))
        // Layout the adapter shows while clubDetailLists is empty.
        clubNewAdapter?.setEmptyView(R.layout.layout_null_club)

        // Pull-to-refresh is off, so onLoadMore, fired at the end of the list, is the path that
        // pages. onRefresh would reload page 1.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout_clubdefault)
            .setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout_clubdefault)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mPageNo = 1
                    getClubActivityListById(
                        mWeekDay?.param,
                        mCurrentClubProject?.itemId,
                        mPageNo
                    )
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Pages 2, 3 and on are appended by the response handler, because mPageNo is
                    // no longer 1.
                    mPageNo += 1
                    getClubActivityListById(
                        mWeekDay?.param,
                        mCurrentClubProject?.itemId,
                        mPageNo
                    )
                }
            })

        // position indexes clubDetailLists, the list the adapter shows.
        clubNewAdapter?.setOnItemChildClickListener { _, view, position ->
            val clubActivity = clubDetailLists[position]
            when (view.id) {
                R.id.tv_club_signUp -> {
                    // optionStatus picks one of three actions; any other status does nothing on
                    // click.
                    if (clubActivity.optionStatus == ClubOptionStatus.sign.status) {
                        //报名
                        context?.createWaitDialog()
                        // Joins with the current user's studentId and shows the result in a
                        // SignUpClubDialog; the list is not reloaded here. A failure closes the
                        // wait dialog and shows a toast.
                        ApiClient.instance.clubService.joinToActivity(UnirunApplication.instance()?.user?.studentId, clubActivity.clubActivityId)
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.instance.applySchedulers())
                                .subscribe({
                                    context?.closeWaitDialog()
                                    val signUpClubDialog = SignUpClubDialog(context, "")
                                    signUpClubDialog.showResult(it)
                                }, {
                                    Toast.makeText(activity, "报名失败", Toast.LENGTH_SHORT).show()
                                    context?.closeWaitDialog()
                                })
                    } else if (clubActivity.optionStatus == ClubOptionStatus.cancleSign.status) {
                        //取消
                        ClubApi.cancelToActivity(clubActivity.clubActivityId)
                            .compose(bindToLifecycle())
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.instance.applySchedulers())
                            .subscribe({
                                Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show()
                                EventBus.getDefault().post(
                                    ClubEvent(ClubEvent.CANCEL, null)
                                )
                            }, {
                                Toast.makeText(activity, it.message ?: "", Toast.LENGTH_SHORT)
                                    .show()
                            })
                    } else if (clubActivity.optionStatus == ClubOptionStatus.havein.status) {
                        // The activity has already started, so an alert is shown whose ok and
                        // cancel do nothing, and the row stays as it is.
                        context?.createAlertView("活动已经开始无法取消", object : CallBack {
                            override fun ok() {

                            }

                            override fun cancel() {

                            }

                        })
                    }
                }

            }
        }

        // Recreating the adapter also restarts paging at page 1.
        mPageNo = 1

    }

    /**
     * Rebuilds the project tabs from mClubProjectList. Tabs are added unselected, so no listener
     * or request fires unless selectionType points at a tab, whose select() then triggers
     * onTabSelected and a page-1 load. Example: with selectionType 2 and three projects the third
     * tab is selected again, while with two projects getTabAt(2) is null and nothing is selected.
     */
    private fun showTypeTablayout() {
        requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).removeAllTabs()
        list.clear()
        for (item in mClubProjectList) {
            val tab = requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).newTab()
            val view = LayoutInflater.from(context).inflate(R.layout.item_tablayout, null)
            val textView = view.findViewById<TextView>(R.id.tv_title)
            textView.text = item.itemName
            tab.customView = view
            tab.tag = item
            requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).addTab(tab, false)
            // A null itemName becomes an empty entry in the popup names.
            list.add(item.itemName ?: "")
        }
        if (selectionType != -1) {
            requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).getTabAt(selectionType)?.select()
        }
    }

    /**
     * Switches to all projects by clearing selectionType and mCurrentClubProject and requesting
     * the projects again, so the tabs come back unselected. The label's tag guards the load: while
     * it is true, a further tap only resets the HOME_CLUB tab and notifies the adapter. Selecting
     * a project tab or a HOME_CLUB event sets the tag back to false.
     */
    fun onALLClubClick() {
        selectionType = -1
        getClubProjectList()
        mCurrentClubProject  = null
        val all = requireView().findViewById<TextView>(R.id.tv_all_clubdefault)
        // A missing tag counts as false, so the first tap always acts.
        val tag = if (all.tag != null) all.tag as Boolean else null
        if (tag == null || !tag) {
            requireView().findViewById<TextView>(R.id.tv_all_clubdefault).tag = true
            requireView().findViewById<TextView>(R.id.tv_all_clubdefault).typeface =
                Typeface.defaultFromStyle(Typeface.BOLD)
            requireView().findViewById<TextView>(R.id.tv_all_clubdefault).background =
                resources.getDrawable(R.drawable.layer_clubtextblackline)
            val tablayout = requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault)
            // selectedTabPosition is -1 when no project tab is selected, which makes tabAt null.
            val position = tablayout.selectedTabPosition
            val tabAt =
                requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).getTabAt(position)
            // Tabs are removed only when one is selected, and the popup names with them; the
            // pending getClubProjectList call rebuilds both, the tabs unselected.
            if(tabAt != null){
                requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).removeAllTabs()
                list.clear()
            }
            mPageNo = 1
            // Loads page 1 for the current day with itemId null, that is, no project filter.
            getClubActivityListById(mWeekDay?.param, null, mPageNo)
            val tabTextView = tabAt?.customView?.findViewById<TextView>(R.id.tv_title)
            tabTextView?.setTextColor(resources.getColor(R.color.textColor))
            requireView().findViewById<CardView>(R.id.card_clubdefault_date).visibility =
                View.VISIBLE
        }


        // Same reset of a HOME_CLUB-styled tab as in the tab listeners.
        if (tabHome > -1) {
            val tabAt =
                requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault)
                    .getTabAt(tabHome)
            val tabTextView: TextView? =
                tabAt?.customView?.findViewById(R.id.tv_title)
            tabTextView?.isSelected = false
            tabTextView?.setTextColor(resources.getColor(R.color.textColor))
            tabTextView?.typeface =
                Typeface.defaultFromStyle(Typeface.NORMAL)
            tabHome = -1
        }
        clubNewAdapter?.notifyDataSetChanged()
    }

    /**
     * Fills the date tabs from DateUtils.getWeekDayList, tags each tab with its WeekDay and
     * selects the first one. That select() fires the date listener, so this call also sends an
     * activity request.
     */
    private fun showWeekDay() {
        requireView().findViewById<TabLayout>(R.id.tab_date_clubdefault).removeAllTabs()
        for (item in DateUtils.getWeekDayList()) {
            val tab = requireView().findViewById<TabLayout>(R.id.tab_date_clubdefault).newTab()
            val view = LayoutInflater.from(context).inflate(R.layout.tab_week_day, null)
            val dayOfWeekTv = view.findViewById<TextView>(R.id.tv_dayOfWeek)
            val dayOfMonthTv = view.findViewById<TextView>(R.id.tv_dayOfMonth)
            dayOfWeekTv.text = item.dayOfWeek
            dayOfMonthTv.text = item.dayOfMonth
            tab.customView = view
            tab.tag = item
            requireView().findViewById<TabLayout>(R.id.tab_date_clubdefault).addTab(tab, false)
        }
        // If the day list is empty, getTabAt(0) is null, nothing is selected and mWeekDay stays
        // null.
        requireView().findViewById<TabLayout>(R.id.tab_date_clubdefault).getTabAt(0)?.select()
    }

    @OnClick(R.id.img_recordre_clubdefault)
    fun jumpToLog() {
        // Opens the sports record screen with the boolean extra "flag" set to true.
        startActivity(
            Intent(requireActivity(), SportsRecordActivity::class.java).apply {
                putExtra("flag", true)
            }
        )

    }

    /**
     * Factory that stores type in the arguments under "intent_club_default".
     */
    companion object {
        fun setClubDefaultFragment(type: Int) =
            ClubDefaultFragment().apply {
                arguments = Bundle().apply {
                    putInt("intent_club_default", type)
                }
            }
    }

    /**
     * Fetches the projects and, on success, rebuilds the project tabs and popup names. Errors go
     * to ResponseExceptionHandler with the host activity.
     */
    fun getClubProjectList() {
        ClubApi
            .getClubProject().compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                mClubProjectList.clear()
                mClubProjectList.addAll(it)
                showTypeTablayout()
            }, {
                ResponseExceptionHandler.handle(requireActivity(), it)
            })
    }

    @OnClick(R.id.btn_project_clubdefault)
    fun showPopup() {
        // The popup is built anew on each call. Its adapter wraps list, so it shows the project
        // names from the last showTypeTablayout.
        val view = layoutInflater.inflate(R.layout.dialog_club, null)
        // The last argument makes the popup focusable; together with isOutsideTouchable and the
        // background, a touch outside dismisses it.
        val popupWindow = PopupWindow(
            view, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT, true
        )
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // Drops down under the header layout, with no offset.
        popupWindow.showAsDropDown(requireView().findViewById<RelativeLayout>(R.id.rl_jlbkc_clubdefault), 0, 0, Gravity.BOTTOM)


        val close = view.findViewById<ImageView>(R.id.img_close_dialogclub)
        close.setOnClickListener { popupWindow.dismiss() }

        val rv = view.findViewById<RecyclerView>(R.id.recycler_dialogclub)
        // Three project names per row.
        val glm = GridLayoutManager(requireActivity(), 3)
        rv.layoutManager = glm
        val mAdapter = DialogclubAdapter(list)
        rv.adapter = mAdapter
        // i is a position in list, and list follows tab order, so i is also the tab index.
        mAdapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.tv_item_clubchoose -> {
                    // If tab i is already selected, select() reaches only onTabReselected, which
                    // loads nothing. The lines below set the filter and load page 1 in both cases.
                    requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).getTabAt(i)?.select()
                    selectionType = i
                    mCurrentClubProject = requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).getTabAt(i)?.tag as ClubProject
                    mPageNo = 1
                    getClubActivityListById(mWeekDay?.param, mCurrentClubProject?.itemId, mPageNo)
                }
            }
            // Any child click closes the popup.
            popupWindow.dismiss()
        }
    }

    /**
     * Sends one page request for a day, a project and a page. A null project means all projects
     * and a null pageNo becomes 1, with the user's studentId and schoolId read from the
     * application object at call time. On success the page replaces or extends clubDetailLists
     * depending on mPageNo. On failure ResponseExceptionHandler picks one of three callbacks, and
     * each one finishes the load-more state.
     */
    fun getClubActivityListById(
        queryTime: String?,
        activityItemId: Int?,
        pageNo: Int?
    ) {
        ApiClient.instance.clubService.getClubActivitList(
            queryTime, UnirunApplication.instance()?.user?.studentId,
            UnirunApplication.instance()?.user?.schoolId, activityItemId, pageNo ?: 1
        ).compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                // fewer than 15 items means there is no further page
                refreshSmart(null, true, it.size < Constants.PAGE_SIZE)
                // refreshSmart only finishes the load here; this page is added below, after
                // clearing on page 1, so later pages accumulate.
                if (mPageNo == 1) clubDetailLists.clear()
                clubDetailLists.addAll(it)
                clubNewAdapter?.notifyDataSetChanged()
            }, {
                // onSuccess and noData finish with no more data, while onError finishes as failed
                // with more data possible. Each passes an empty list, so on page 1 the shown items
                // are cleared and on later pages nothing is added.
                ResponseExceptionHandler.handle(
                    requireActivity(), it,
                    onSuccess = { refreshSmart(listOf(), true, true) },
                    onError = { refreshSmart(listOf(), false, false) },
                    noData = { refreshSmart(listOf(), true, true) })
            })
    }


    /**
     * obj is appended to the list, after clearing it when on page 1. success and noMoreData are
     * forwarded to finishLoadMore.
     */
    internal fun refreshSmart(
        obj: List<ClubActivity2>?,
        success: Boolean,
        noMoreData: Boolean
    ) {
        // A null obj leaves the list untouched and only finishes the footer, which is how the
        // success path of getClubActivityListById calls it.
        if (obj != null) {
            if (mPageNo == 1) {
                clubDetailLists.clear()
            }
            clubDetailLists.addAll(obj)
            clubNewAdapter?.notifyDataSetChanged()
        }
        // finishLoadMore closes the load-more footer after 1000 ms. A false success marks the load
        // as failed, and a true noMoreData stops further load-more.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout_clubdefault)
            .finishLoadMore(1000, success, noMoreData)
    }

    /**
     * Loads the banner text and image for the user's school. Errors go to callbacks that do
     * nothing, so the previous banner stays.
     */
    private fun getClubBanner() {
        ApiClient.instance.clubService.getClubBanner(UnirunApplication.instance()?.user?.schoolId)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                requireView().findViewById<TextView>(R.id.tv_jitang_clubdefault).text =
                    it.soupText
                val url = it.soupUrl
                // The image is loaded from soupUrl into the banner ImageView through GlideEngine.
                GlideEngine.getInstance().loadPhoto(context, url,
                    requireView().findViewById<ImageView>(R.id.img_banner_clubdefault))
            }, {
                ResponseExceptionHandler.handle(
                    requireActivity(), it,
                    onSuccess = { },
                    onError = { },
                    noData = { })
            })
    }

    /**
     * Fetches the user's join counts and updates both numbers and the progress bar; a null count
     * becomes 0.
     */
    private fun getJoinNums() {
        ApiClient.instance.userApi.getUserTargetInfo(
            UnirunApplication.instance()?.user?.schoolId,
            UnirunApplication.instance()?.user?.studentId
        )
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                joinNum = it.clubJoinNum?.toInt() ?: 0
                totalNum = it.clubTotalNum?.toInt() ?: 0
                requireView().findViewById<TextView>(R.id.tv_joinnum_clubdefault).text =
                    joinNum.toString()
                requireView().findViewById<TextView>(R.id.tv_totalnum_clubdefault).text =
                    totalNum.toString()
                changeProgress(joinNum.toDouble(), totalNum.toDouble())
            }, {
                ResponseExceptionHandler.handle(
                    requireActivity(), it,
                    onSuccess = { },
                    onError = { },
                    noData = { })
            })
    }

    /**
     * Sets the progress to the percentage of now over all, truncated. Example: 3 of 8 gives 37.5,
     * shown as 37. With all at 0, 0/0 is NaN and becomes 0, while a positive now over 0 is
     * infinity and becomes Int.MAX_VALUE, which ProgressBar caps at the max of 100.
     */
    fun changeProgress(now: Double, all: Double) {
        // max is set to 100 again so the value reads as a percentage.
        requireView().findViewById<ProgressBar>(R.id.progress_clubdefault).max =
            100
        requireView().findViewById<ProgressBar>(R.id.progress_clubdefault).progress =
            ((now / all) * 100).toInt()
    }

    /**
     * Registration lasts from onCreate to onDestroy; onEvent skips events while no view exists,
     * since its handlers call requireView() (onViewCreated loads everything again).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }


    /**
     * EventBus's default thread mode delivers on the posting thread, and these handlers touch
     * views.
     */
    @Subscribe
    fun onEvent(event: ClubEvent) {
        if (view == null) return
        // Every event resets paging to 1, including HOME_CLUB, which sends no request.
        mPageNo = 1
        when {
            // Looks for the project tab whose title equals event.msg and styles it as active
            // without selecting it. It makes that tab's project current and records its index in
            // tabHome; no list request is sent here. When tabs exist but none matches, only the
            // "all" label's tag is reset.
            event.tag == ClubEvent.HOME_CLUB -> {
                val layout = requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault)
                val tabCount = layout.tabCount
                for (i in 0 until tabCount) {
                    requireView().findViewById<TextView>(R.id.tv_all_clubdefault).tag = false
                    val teb = requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).getTabAt(
                        i
                    )
                    val tabTextView: TextView? = teb?.customView?.findViewById(R.id.tv_title)
                    if (TextUtils.equals(tabTextView?.text, event.msg)) {
                        tabTextView?.isSelected = true
                        tabTextView?.setTextColor(resources.getColor(R.color.colorAccent))
                        tabTextView?.typeface =
                            Typeface.defaultFromStyle(Typeface.BOLD)
                        requireView().findViewById<TextView>(R.id.tv_all_clubdefault)
                            .setTextColor(resources.getColor(R.color.textColor))
                        requireView().findViewById<TextView>(R.id.tv_all_clubdefault)
                            .background = resources.getDrawable(R.color.white)
                        requireView().findViewById<TextView>(R.id.tv_all_clubdefault)
                            .typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        requireView().findViewById<CardView>(R.id.card_clubdefault_date).visibility =
                            View.VISIBLE
                        mCurrentClubProject =
                            requireView().findViewById<TabLayout>(R.id.tab_layout_clubdefault).getTabAt(
                                i
                            )?.tag as ClubProject
                        tabHome = i
                    }


                }
            }
            // Reloads page 1 with the current day and project. CANCEL is posted by this fragment's
            // own cancel handler.
            event.tag == ClubEvent.SIGN || event.tag == ClubEvent.SIGN_FAIL || event.tag == ClubEvent.CANCEL -> {
                getClubActivityListById(
                    mWeekDay?.param,
                    mCurrentClubProject?.itemId,
                    mPageNo
                )
            }
            // Reloads the banner, the counts and the projects and recreates the list adapter. The
            // activity list itself is not requested here.
            event.tag == ClubEvent.CLUB_DEFAULT -> {
                getClubBanner()
                getJoinNums()
                showClubs()
            }
        }
    }

    /**
     * Going through initClubAdapter also resets mPageNo to 1, and the notify that follows goes to
     * the new adapter.
     */
    fun showClubs() {
        getClubProjectList()
        initClubAdapter()
        clubNewAdapter?.notifyDataSetChanged()
    }

    /**
     * Matches the registration in onCreate, so no events reach this object after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}

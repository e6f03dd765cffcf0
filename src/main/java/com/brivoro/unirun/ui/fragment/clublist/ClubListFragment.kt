/*
 * Shows a paged list of club activities for one weekday, either for one club project or for all
 * projects, and lets the user sign up for or cancel an activity from a list row. Arguments and
 * EventBus messages set the mode and page, then ask the presenter for a page. The presenter
 * answers through getClubActivity, which replaces the shared list on page 1 and appends to it
 * otherwise. Load-more raises the page number before asking, and a null reply steps it back. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.brivoro.unirun.ui.fragment.clublist

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.entities.ClubProject
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.entities.WeekDay
import com.brivoro.unirun.enums.ClubOptionStatus
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.ClubApi
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.adapters.ClubContentAdapter
import com.brivoro.unirun.ui.fragment.club.ClubFragment
import com.brivoro.unirun.ui.fragment.home.SignUpClubDialog
import com.brivoro.unirun.utils.ScreenUtil
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.brivoro.unirun.widget.DividerItemDecoration

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_club_list.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(value = R.layout.fragment_club_list)
class ClubListFragment : BaseFragment<HomeActivity, ClubListPresenterImpl>(), ClubListPresenterImpl.ClubListFragmentView {

    /**
     * 全部一周的flag
     */
    private var allProjects = false

    private var mClubContentAdapter: ClubContentAdapter? = null

    /**
     * Project whose itemId filters requests while allProjects is false; a null project or itemId
     * sends no filter.
     */
    private var mClubProject: ClubProject? = null
    /**
     * Its param is sent as the query time on every request; a null weekday sends null.
     */
    private var mWeekDay: WeekDay? = null

    /**
     * Backing list handed to the adapter in onViewCreated; getClubActivity clears and fills it,
     * and row clicks index it by adapter position.
     */
    var mClubActivities = mutableListOf<ClubActivity2>()

    /**
     * One-based page number: 1 means the next reply replaces the list, and anything higher means
     * the reply is appended.
     */
    private var mPageNo = 1

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.run {
            if (containsKey("intent_club_project")) {
                val project = getParcelable<ClubProject>("intent_club_project")
                mClubProject?.run {
                    project?.run {
                        if (mClubProject!!.itemId != mClubProject!!.itemId) {
                            return
                        }
                    }
                }
                mClubProject = project
            }
            if (containsKey("intent_club_weekday")) {
                mWeekDay = getParcelable("intent_club_weekday")
            }
            // New arguments always restart at page 1, so the reply replaces what is shown.
            mPageNo = 1
            // Only the key's presence matters, since its value is never read. It decides whether
            // requests carry no project filter or the stored project's itemId.
            if (containsKey("intent_club_all")) {
                allProjects = true
                loadData(true)
            } else {
                allProjects = false
                loadData(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws when a subscriber registers twice, so this check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is given mClubActivities, so later changes made in getClubActivity only need
        // a notify to show.
        mClubContentAdapter = ClubContentAdapter(mClubActivities)

        getView()!!.recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        getView()!!.recycler_view.adapter = mClubContentAdapter

        // Margins of 2.5 dp and 5 dp are converted to pixels and alternate across the four spacing
        // arguments.
        getView()!!.recycler_view.addItemDecoration(DividerItemDecoration(context!!
                , ScreenUtil.dip2px(2.5f)
                , ScreenUtil.dip2px(5f)
                , ScreenUtil.dip2px(2.5f)
                , ScreenUtil.dip2px(5f)
                , R.color.background))

        getView()!!.recycler_view.setHasFixedSize(true)

        getView()!!.recycler_view.isNestedScrollingEnabled = false
        mClubContentAdapter?.bindToRecyclerView(getView()!!.recycler_view)

        // Shown by the adapter while mClubActivities is empty, for example when page 1 returns no
        // items.
        mClubContentAdapter?.setEmptyView(R.layout.layout_null_club)

        //禁用下拉刷新
        getView()!!.smartRefreshLayout.setEnableRefresh(false)

        getView()!!.smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request, so getClubActivity sees a page other than 1 and
                // appends. Page 2 follows the first load; a page that brings nothing is stepped
                // back in getClubActivity, so the next load-more asks for it again.
                mPageNo++
                if (allProjects) {
                    mPresenter?.getClubActivityList(mWeekDay?.param, mPageNo, null)
                } else {
                    mPresenter?.getClubActivityList(mWeekDay?.param, mPageNo, mClubProject?.itemId)
                }
            }

            // Resets to page 1 so the reply replaces the list instead of appending to it.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageNo = 1
                if (allProjects) {
                    mPresenter?.getClubActivityList(mWeekDay?.param, mPageNo, null)
                } else {
                    mPresenter?.getClubActivityList(mWeekDay?.param, mPageNo, mClubProject?.itemId)
                }
            }
        })

        mClubContentAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            @SuppressLint("CheckResult")
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {

                // The position indexes mClubActivities directly, which relies on the adapter
                // showing that same list in the same order.
                val clubActivity = mClubActivities[position]

                when (view.id) {
                    R.id.tv_club_signUp -> {
                        clubActivity?.let {
                            // The row's optionStatus picks the action: sign up, cancel, or a
                            // notice that a started activity cannot be cancelled. Any other status
                            // does nothing.
                            when (clubActivity.optionStatus) {
                                ClubOptionStatus.sign.status -> {
                                    //报名
                                    context?.run {
                                        createWaitDialog()
                                    }
                                    // Sends the current user's studentId, which is null when no
                                    // user is set, together with the activity id. On success the
                                    // wait dialog is closed and the reply is shown in a
                                    // SignUpClubDialog; on error a failure toast appears and the
                                    // dialog is closed.
                                    ApiClient.instance.clubService.joinToActivity(UnirunApplication.instance().user?.studentId, clubActivity.clubActivityId)
                                            .compose(ResponseTransformer.handleResult())
                                            .compose(SchedulerProvider.instance.applySchedulers())
                                            .subscribe(Consumer {
                                                context?.run {
                                                    closeWaitDialog()
                                                }
                                                val signUpClubDialog = SignUpClubDialog(context, "")
                                                signUpClubDialog.showResult(it)
                                            }, Consumer {
                                                Toast.makeText(activity, "报名失败", Toast.LENGTH_SHORT).show()
                                                context?.run {
                                                    closeWaitDialog()
                                                }
                                            })
                                }
                                // bindToLifecycle ties this request to the fragment's lifecycle.
                                // On success a CANCEL ClubEvent is posted, and onEvent in this
                                // fragment also receives it, which reloads page 1 of the stored
                                // project.
                                ClubOptionStatus.cancleSign.status -> {
                                    //取消报名
                                    ClubApi.cancelToActivity(clubActivity.clubActivityId)
                                            .compose(bindToLifecycle())
                                            .compose(ResponseTransformer.handleResult())
                                            .compose(SchedulerProvider.instance.applySchedulers())
                                            .subscribe(Consumer {
                                                Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show()
                                                EventBus.getDefault().post(ClubEvent(ClubEvent.CANCEL, null))
                                            }, Consumer {
                                                Toast.makeText(activity, it.message ?: "", Toast.LENGTH_SHORT).show()
                                            })
                                }
                                // The alert's ok and cancel callbacks do nothing, so it only
                                // informs the user.
                                ClubOptionStatus.havein.status -> {
                                    context?.createAlertView("活动已经开始无法取消"
                                            , object : CallBack {
                                        override fun ok() {
                                        }

                                        override fun cancel() {
                                        }

                                    })
                                }
                                else -> {}
                            }
                        }
                    }
                }

            }
        })
    }

    /**
     * Notifies the adapter so the current contents are redrawn, then requests page mPageNo. The
     * parameter, not the field, picks the filter; setArguments passes the value it has just
     * stored.
     */
    private fun loadData(allProjects: Boolean) {
        mClubContentAdapter?.notifyDataSetChanged()
        if (allProjects) {
            mPresenter?.getClubActivityList(mWeekDay?.param, mPageNo, null)
        } else {
            mPresenter?.getClubActivityList(mWeekDay?.param, mPageNo, mClubProject?.itemId)
        }
    }

    /**
     * A null data leaves the list as it was and steps a later page back, but load-more is still
     * finished. Page 1 replaces the list; later pages append.
     */
    override fun getClubActivity(data: List<ClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean) {
        data?.let {
            if (mPageNo == 1) {
                mClubActivities.clear()
            }
            mClubActivities.addAll(it)
            mClubContentAdapter?.notifyDataSetChanged()
        }
        if (data == null && mPageNo > 1) mPageNo--
        view!!.smartRefreshLayout.finishLoadMore(1000, isSuccess, isLoadNodata)
    }

    /**
     * Left empty because replies about the user's own activities are not shown on this screen.
     */
    override fun getMyClubActivity(data: List<MyClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean) {

    }

    /**
     * Left empty; cancellation from this list goes through ClubApi directly in the row click
     * handler.
     */
    override fun cancelToActivity(code: Int?, msg: String?) {
    }

    @Subscribe
    fun onEvent(clubEvent: ClubEvent) {
        // Any ClubEvent, including the CANCEL posted above, puts the list back on the stored
        // project and reloads from page 1.
        allProjects = false
        mPageNo = 1
        mPresenter?.getClubActivityList(mWeekDay?.param, mPageNo, mClubProject?.itemId)
    }

    @Subscribe
    fun getMsgLWJ(msg: ClubFragment.MsgLWJ) {
        // MsgLWJ switches to all projects, asking for page 1 with no itemId so the reply replaces
        // the list.
        mPageNo = 1
        allProjects = true
        mPresenter?.getClubActivityList(mWeekDay?.param, mPageNo, null)

    }

    /**
     * The state callbacks are left empty; the adapter's empty view covers the no-data case.
     */
    override fun showContent() {
    }

    override fun showEmpty() {
    }

    override fun showError() {
    }

    /**
     * Exposes the fragment's root view, which is null before the view is created and after it is
     * destroyed.
     */
    override val layoutView: View? get() {
        return view
    }

    override fun setPresenter(): ClubListPresenterImpl {
        // The fragment is passed for both constructor parameters.
        return ClubListPresenterImpl(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so no further events reach a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }
}

/*
 * Shows the user's own club activities as a paged list and lets them cancel a sign-up or sign up
 * again from it. Every full reload sets mPageNo to 1 and asks the presenter for that page. The
 * presenter answers through getMyClubActivity, which merges the rows into mClubActivities, the
 * list the adapter was built with. On page 1, createHeader may take the first activity out of that
 * list and show it as a separate card above a history header. A successful cancel posts a
 * ClubEvent, which this fragment also receives, so onEvent reloads page 1.
 */
package com.brivoro.unirun.ui.fragment.clublist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.enums.ClubOptionStatus
import com.brivoro.unirun.network.ClubApi
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.adapters.MyClubContentAdapter
import com.brivoro.unirun.ui.fragment.home.SignUpClubDialog
import com.brivoro.unirun.ui.fragment.requireView
import com.brivoro.unirun.utils.ScreenUtil
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.brivoro.unirun.widget.DividerItemDecoration

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_myclub_list.*
import kotlinx.android.synthetic.main.fragment_myclub_list.view.*
import kotlinx.android.synthetic.main.item_club.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.backgroundDrawable

@LayoutResAnnation(R.layout.fragment_myclub_list)
class MyClubListFragment : BaseFragment<HomeActivity, ClubListPresenterImpl>(),
    ClubListPresenterImpl.ClubListFragmentView {


    /**
     * Created in onViewCreated and null until then, so the safe calls on it quietly do nothing for
     * a response that arrives earlier.
     */
    private var mClubContentAdapter: MyClubContentAdapter? = null
    /**
     * This exact instance is handed to the adapter, and this class only ever changes it in place
     * (clear, addAll, removeAt). After each change the adapter is redrawn with
     * notifyDataSetChanged.
     */
    var mClubActivities = mutableListOf<MyClubActivity2>()
    /**
     * One-based page number of the last page requested; every full reload puts it back to 1.
     */
    private var mPageNo: Int = 1

    /**
     * The fragment's root view, which is null before the view is created and after it is
     * destroyed.
     */
    override val layoutView: View? get() {
        return view
    }

    /**
     * Asks for page 1 as soon as arguments are set; if mPresenter is still null at that point, the
     * safe call skips the request.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        mPageNo = 1
        mPresenter?.getMyClubActivityList(mPageNo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //判断是否注册
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered guard matters because EventBus throws if the same subscriber
            // registers twice.
            EventBus.getDefault().register(this)//注册
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so ClubEvent stops reaching this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Left empty: this screen takes its data only from getMyClubActivity.
     */
    override fun getClubActivity(
        list: List<ClubActivity2>?,
        isSuccess: Boolean,
        isLoadNodata: Boolean
    ) {
    }

    override fun getMyClubActivity(
        list: List<MyClubActivity2>?,
        isSuccess: Boolean,
        isLoadNodata: Boolean
    ) {
        // Page 1 replaces the whole list, while later pages append to what is already loaded. A
        // null list adds nothing but still finishes the load and refreshes the adapter; a later
        // page is then stepped back, so the next load-more asks for it again.
        if (mPageNo == 1) {
            mClubActivities.clear()
        }
        list?.let {
            mClubActivities.addAll(it)
        }
        // createHeader runs only on page 1, after the list has been fully replaced, because it may
        // remove element 0. If page 1 returns 5 rows and the first is signed up, the user sees a
        // header card plus 4 rows; running it on a later page would drop a real row.
        if (mPageNo == 1) {

            createHeader()

            smartRefreshLayout.finishRefresh()

        }
        // Finishes the load-more animation after 1000 ms, passing the success flag and whether
        // there is no more data; this runs for page 1 as well.
        smartRefreshLayout.finishLoadMore(1000, isSuccess, isLoadNodata)
        mClubContentAdapter?.notifyDataSetChanged()
        if (list == null && mPageNo > 1) mPageNo--
    }

    override fun cancelToActivity(code: Int?, msg: String?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter receives the same list instance that getMyClubActivity and createHeader
        // change.
        mClubContentAdapter = MyClubContentAdapter(requireActivity(), mClubActivities)
        requireView().recycler_view.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().recycler_view.adapter = mClubContentAdapter
        // The divider's offsets and gaps are given in dp and turned into pixels with
        // ScreenUtil.dip2px.
        requireView().recycler_view.addItemDecoration(
            DividerItemDecoration(context!!, ScreenUtil.dip2px(2f), ScreenUtil.dip2px(5f), ScreenUtil.dip2px(2f), ScreenUtil.dip2px(5f),R.color.background)
        )

        // Tells the RecyclerView that changes to its items do not change its own size.
        requireView().recycler_view.setHasFixedSize(true)
        requireView().recycler_view.isNestedScrollingEnabled = false//关闭NestedScroll

        // BaseQuickAdapter inflates a layout-id empty view against the bound RecyclerView, so
        // binding has to come before setEmptyView.
        mClubContentAdapter?.bindToRecyclerView(recycler_view)
        mClubContentAdapter?.setEmptyView(R.layout.layout_null_my_club)
        // Pull-to-refresh is switched off, so onRefresh runs only if something triggers it in
        // code; load-more stays on.
        requireView().smartRefreshLayout.setEnableRefresh(false)

        smartRefreshLayout.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page number advances before the request; getMyClubActivity steps it
                    // back when the page fails, so the next load-more asks for it again.
                    mPageNo++
                    mPresenter?.getMyClubActivityList(mPageNo)
                }

                // Resets paging and asks for page 1 again.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mPageNo = 1
                    mPresenter?.getMyClubActivityList(mPageNo)
                }

            })
        }

        // position indexes mClubActivities. Once createHeader has removed the header's activity,
        // the list matches the rows shown below the headers.
        mClubContentAdapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val mclubActivity = mClubActivities[position]
            when (view.id) {
                R.id.tv_sign -> {
                    // cancleSign sends a cancel request, havein only shows an alert, and signAgain
                    // opens the sign-up dialog; any other status does nothing.
                    when (mclubActivity.optionStatus) {
                        ClubOptionStatus.cancleSign.status -> {
                            context?.createWaitDialog()
                            // bindToLifecycle ties the request to the fragment's lifecycle, so a
                            // result is not delivered after it ends.
                            ClubApi.cancelToActivity(mclubActivity.clubActivityId)
                                .compose(bindToLifecycle())
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.instance.applySchedulers())
                                .subscribe(Consumer<String> {
                                    // This fragment is itself subscribed to ClubEvent, so the post
                                    // also triggers its own page-1 reload through onEvent.
                                    EventBus.getDefault().post(ClubEvent(ClubEvent.CANCEL, null))
                                    // The wait dialog is closed and the success toast shown 1000
                                    // ms later, posted on the tapped view.
                                    view.postDelayed({
                                        context?.closeWaitDialog()
                                        Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show()
                                    }, 1000)
                                }, Consumer<Throwable> {
                                    // A failure toasts the exception message, or an empty string
                                    // when there is none, and closes the wait dialog after the
                                    // same one-second delay.
                                    val message = it.message ?: ""
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                                    view.postDelayed({
                                        context?.closeWaitDialog()
                                    }, 1000)

                                })
                        }
                        // An activity that has already started cannot be cancelled; both alert
                        // buttons do nothing.
                        ClubOptionStatus.havein.status -> {
                            context?.createAlertView("活动已经开始无法取消", object :
                                CallBack {
                                override fun cancel() {
                                }

                                override fun ok() {

                                }
                            })
                        }
                        ClubOptionStatus.signAgain.status -> {
                            // The dialog is filled from the next* fields, which describe the
                            // following occurrence of the activity rather than the one in this
                            // row.
                            val signUpClubDialog = SignUpClubDialog(
                                this.context,
                                mclubActivity.activityName
                            )
                                .setActivities(
                                    mclubActivity.nextClubActivityId,
                                    mclubActivity.nextMmdd,
                                    mclubActivity.nextStartTime,
                                    mclubActivity.nextEndTime,
                                    mclubActivity.nextSignInStudent,
                                    mclubActivity.nextMaxStudent
                                )
                            signUpClubDialog?.show()

                        }

                    }

                }
            }
        }

        // The first load starts only after the adapter and listeners exist, because the response
        // touches smartRefreshLayout and the adapter.
        mPageNo = 1
        mPresenter?.getMyClubActivityList(mPageNo)
    }

    //首条为正在参加或已报名的活动时，单独作为头部显示
    private fun createHeader() {
        // Old headers are cleared on every page-1 load, so repeated reloads do not stack cards.
        mClubContentAdapter?.removeAllHeaderView()
        // With zero or one activity no header is built at all, not even the history header; a
        // single signed-up activity stays an ordinary row.
        if (mClubActivities.size <= 1) {
            return
        }

        val first = mClubActivities.firstOrNull()
        first?.let {
            if (it.optionStatus == ClubOptionStatus.havein.status || it.optionStatus == ClubOptionStatus.cancleSign.status) {//正在参加和已经报名
                // Inflated without a parent because the adapter adds it as a header view.
                val view = LayoutInflater.from(context).inflate(R.layout.item_club, null)
                view.setTag(it)
                val rl_synopsis = view?.findViewById<RelativeLayout>(R.id.rl_synopsis)
                val tv_club_intro = view?.findViewById<TextView>(R.id.tv_club_intro)
                view?.tv_club_name?.text = it.activityName ?: ""
                // Shows the date text followed by the start and end time joined by a hyphen.
                view?.tv_club_time?.text = "${it.mmdd} ${it.startTime}-${it.endTime}"
                val maxStudent = it.maxStudent ?: 0
                val signInStudent = it.signInStudent ?: 0
                // The signed-in count is orange while places remain and grey when full. For 3 of
                // 10 this gives an orange "3/10人"; for 10 of 10 it is grey. A missing count
                // compares as 0, so a missing maxStudent always gives grey.
                val s = if ((signInStudent < maxStudent)) {
                    "<font color='#F57C00'>${it.signInStudent}</font>/${it.maxStudent}人"
                } else {
                    "<font color='#8a8a8a'>${it.signInStudent}</font>/${it.maxStudent}人"
                }

                view?.tv_time_join_number?.text = Html.fromHtml(s)
                view?.tv_club_address?.text = it.addressDetail ?: ""
                view?.tv_club_intro?.text = it.clubIntroduction ?: ""
                view?.tv_club_sponsor?.text = it.teacherName ?: ""
                // The synopsis starts collapsed.
                rl_synopsis?.visibility = View.GONE//隐藏简介
                // Tapping the card toggles the synopsis, switches the intro between one and
                // several lines, and flips the arrow icon.
                view?.root_view?.setOnClickListener {
                    val rl_synopsis_visibility = rl_synopsis?.visibility
                    if (rl_synopsis_visibility == View.VISIBLE) {
                        rl_synopsis?.visibility = View.GONE
                        tv_club_intro?.setSingleLine(true)

                        view.findViewById<ImageView>(R.id.iv_show_synopsis)
                            .setImageDrawable(view.resources.getDrawable(R.drawable.ic_arrow_down))
                    } else {
                        rl_synopsis?.visibility = View.VISIBLE
                        tv_club_intro?.setSingleLine(false)
                        tv_club_intro?.ellipsize = TextUtils.TruncateAt.END
                        view.findViewById<ImageView>(R.id.iv_show_synopsis)
                            .setImageDrawable(view.resources.getDrawable(R.drawable.ic_arrow_up))
                    }
                }

                // Styles the state button by status; the cancel and in-progress cases share one
                // background and differ only in text.
                when (it.optionStatus) {
                    ClubOptionStatus.signAgain.status -> {
                        when (it.signStatus) {
                            "1" -> {
                                view?.tv_club_state?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_signup)
                                view?.tv_club_state?.text = Html.fromHtml("再次<br />报名")
                                view?.tv_club_state?.isEnabled = true
                                view?.tv_club_state?.isClickable = true
                            }
                            else -> {
                                view?.tv_club_state?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_sign_out)
                                view?.tv_club_state?.text = Html.fromHtml("再次<br />报名")
                                view?.tv_club_state?.isEnabled = false
                                view?.tv_club_state?.isClickable = false
                            }
                        }
                    }
                    ClubOptionStatus.cancleSign.status -> {
                        view?.tv_club_state?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_sign_cancel)
                        view?.tv_club_state?.text = Html.fromHtml("取消<br />报名")

                    }
                    ClubOptionStatus.havein.status -> {
                        view?.tv_club_state?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_sign_cancel)
                        view?.tv_club_state?.setText(Html.fromHtml("活动<br />正进<br />行中"))
                    }
                }

                // The header card is not one of the adapter's data rows and gets no item-child
                // callback, so its button repeats the list's click handling for the same statuses.
                view.tv_club_state.setOnClickListener { _ ->
                    when (it.optionStatus) {
                        ClubOptionStatus.cancleSign.status -> {
                            view.context?.createWaitDialog()
                            ClubApi.cancelToActivity(it.clubActivityId)
                                .compose(bindToLifecycle())
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.instance.applySchedulers())
                                .subscribe(Consumer<String> {
                                    EventBus.getDefault().post(ClubEvent(ClubEvent.CANCEL, null))

                                    // Inside this handler, view is the header card, so the delayed
                                    // close and toast are posted on the fragment's root view
                                    // instead.
                                    this@MyClubListFragment.view?.postDelayed({
                                        view.context?.closeWaitDialog()

                                        Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show()
                                    }, 1000)
                                }, Consumer<Throwable> {
                                    val message = it.message ?: ""
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()

                                    this@MyClubListFragment.view?.postDelayed({
                                        view.context?.closeWaitDialog()

                                    }, 1000)
                                })
                        }
                        ClubOptionStatus.havein.status -> {
                            view.context?.createAlertView("活动已经开始无法取消", object :
                                CallBack {
                                override fun cancel() {
                                }

                                override fun ok() {
                                }
                            })
                        }
                        ClubOptionStatus.signAgain.status -> {
                            val signUpClubDialog = SignUpClubDialog(
                                this.context,
                                it.activityName
                            )
                                .setActivities(
                                    it.nextClubActivityId,
                                    it.nextMmdd,
                                    it.nextStartTime,
                                    it.nextEndTime,
                                    it.nextSignInStudent,
                                    it.nextMaxStudent
                                )
                            signUpClubDialog?.show()

                        }
                    }
                }
                //过期显示

                val iv_club_cancle = view?.findViewById<ImageView>(R.id.iv_club_cancle)
                // TextUtils.equals accepts null, so a missing activityStatus hides the badge; only
                // the value "4" shows it.
                iv_club_cancle?.visibility =
                    if (TextUtils.equals("4", it.activityStatus)) View.VISIBLE else View.GONE
                // The activity card is added first and the history header second, so the card sits
                // on top.
                mClubContentAdapter?.addHeaderView(view)

                val historyHeader = LayoutInflater.from(context)
                    .inflate(R.layout.layout_head_no_club_his, null)
                // The first activity is then taken out of the list so it is not also shown as a
                // row. This happens before getMyClubActivity calls notifyDataSetChanged.
                mClubContentAdapter?.addHeaderView(historyHeader)
                //移除第一个
                mClubActivities.removeAt(0)


            } else {
                // When the first activity is neither in progress nor signed up, only the history
                // header comes before the full list.
                val historyHeader = LayoutInflater.from(context)
                    .inflate(R.layout.layout_head_no_club_his, null)
                mClubContentAdapter?.addHeaderView(historyHeader)
            }

        }


    }

    //事件总线接收到通知更新数据
    @Subscribe
    fun onEvent(event: ClubEvent) {
        // Any ClubEvent, including this fragment's own cancel, restarts paging from page 1.
        mPageNo = 1
        mPresenter?.getMyClubActivityList(mPageNo)

    }

    /**
     * This fragment is passed as both arguments to the presenter.
     */
    override fun setPresenter() = ClubListPresenterImpl(this, this)

    override fun showEmpty() {

    }

    override fun showError() {

    }

    override fun showContent() {

    }
}

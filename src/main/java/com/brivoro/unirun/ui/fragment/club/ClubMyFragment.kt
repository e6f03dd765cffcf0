/*
 * Shows the current user's club activities as a paged list with pull-to-refresh and load-more, and
 * a looping prompt when there are none. Refresh and load-more set mPageNo and call
 * getMyClubActivity, whose result passes through refreshSmartMy. Page 1 replaces myClubDetailLists
 * and calls createHeader, while later pages are appended. createHeader may lift the first activity
 * out of the list into a separate header card, whose button repeats the list's sign-up, cancel and
 * in-progress actions. The fragment is registered on the default EventBus from onCreate to
 * onDestroy; any ClubEvent resets mPageNo to 1, and a CLUB_MY tag reloads the list.
 */
package com.brivoro.unirun.ui.fragment.club

import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.brivoro.unirun.Constants
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.enums.ClubOptionStatus
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.ClubApi
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.adapters.MyClubContentAdapter
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter
import com.brivoro.unirun.ui.fragment.home.SignUpClubDialog
import com.brivoro.unirun.utils.ScreenUtil
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.createWaitDialog

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_clubmy.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.backgroundDrawable

@LayoutResAnnation(R.layout.fragment_clubmy)
class ClubMyFragment : BaseFragment<HomeActivity, BaseFragmentPresenter>() {

    /**
     * Backing list shared with the adapter, which is built on this same instance, so it must be
     * changed in place (clear/addAll/removeAt) and never reassigned.
     */
    internal var myClubDetailLists: MutableList<MyClubActivity2> = ArrayList<MyClubActivity2>()
    /**
     * Page last requested; 1 means the next result replaces the list instead of appending to it.
     */
    internal var mPageNo = 1
    /**
     * Assigned in initMyClubAdapter from onViewCreated; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var myClubNewAdapter: MyClubContentAdapter


    companion object {

        /**
         * Factory that stores the given type in the fragment's arguments under "intent_club_my".
         */
        fun setClubMyFragment(type: Int): ClubMyFragment {
            val fragment = ClubMyFragment()
            val bundle = Bundle()
            bundle.putInt("intent_club_my", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * No presenter: every request in this fragment is made directly through ApiClient or ClubApi.
     */
    override fun setPresenter(): BaseFragmentPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events are received for the whole fragment
        // lifetime, including before the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMyClubAdapter()

        tv_seeclubs.setOnClickListener{
            // This fragment is itself subscribed to ClubEvent, so this post also resets its own
            // mPageNo to 1.
            EventBus.getDefault().post(ClubEvent(ClubEvent.CLUB_DEFAULTJUMP, null))
        }
    }


    /**
     * Wires the adapter to recycler_clubmy and connects the refresh layout's two gestures to
     * getMyClubActivity; the list stays empty until one of them or an event triggers a load.
     */
    private fun initMyClubAdapter() {
        myClubNewAdapter = MyClubContentAdapter(context!!, myClubDetailLists)
        myClubNewAdapter.bindToRecyclerView(recycler_clubmy)
        recycler_clubmy.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_clubmy.setHasFixedSize(true)
        // With nested scrolling off, the RecyclerView does not dispatch nested scroll events to
        // its parent.
        recycler_clubmy.isNestedScrollingEnabled = false
        recycler_clubmy.adapter = myClubNewAdapter
        smartRefreshLayout_clubmy.setEnableRefresh(true)
        // The classic header also shows the time of the last refresh.
        smartRefreshLayout_clubmy.setRefreshHeader(ClassicsHeader(context).setEnableLastTime(true))
        smartRefreshLayout_clubmy.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // The page number is raised before the request and lowered again if the request
            // fails, so the next load-more asks for the same page.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPageNo += 1
                getMyClubActivity(mPageNo)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh always restarts from page 1, which makes refreshSmartMy clear
                // the list and rebuild the header.
                mPageNo = 1
                getMyClubActivity(mPageNo)
            }
        })
        // Handles taps on child views of list rows; only tv_sign is acted on, and what it does
        // depends on the row's optionStatus.
        myClubNewAdapter.setOnItemChildClickListener { adapter, view, position ->
            val myClubActivity2 = myClubDetailLists[position]
            when (view?.id) {
                R.id.tv_sign -> {
                    val clubOptionStatus = myClubActivity2.optionStatus
                    when (clubOptionStatus) {
                        ClubOptionStatus.signAgain.status -> { // 可再次报名
                            // Re-signing opens SignUpClubDialog for the next occurrence of the
                            // activity, built from the row's next* fields.
                            val nextDialog = SignUpClubDialog(context, myClubActivity2.activityName)
                                    .setActivities(myClubActivity2.nextClubActivityId, myClubActivity2.nextMmdd, myClubActivity2.nextStartTime,
                                            myClubActivity2.nextEndTime, myClubActivity2.nextSignInStudent, myClubActivity2.nextMaxStudent)
                            nextDialog?.show()
                        }
                        ClubOptionStatus.cancleSign.status -> {
                            // 取消报名
                            context?.let { it.createWaitDialog() }
                            // Cancels the sign-up; a wait dialog is opened first and closed in
                            // both the success and the error path.
                            ClubApi.cancelToActivity(myClubActivity2.clubActivityId)
                                    .compose(bindToLifecycle())
                                    .compose(ResponseTransformer.handleResult())
                                    .compose(SchedulerProvider.instance.applySchedulers())
                                    .subscribe({
                                        //重刷页面
                                        EventBus.getDefault().post(ClubEvent(ClubEvent.CANCEL, null))
                                        // The reload is delayed by 1000 ms. The CANCEL event
                                        // posted just before reaches onEvent on this thread and
                                        // sets mPageNo to 1, so this reload fetches page 1.
                                        view.postDelayed(Runnable {
                                            context?.let { it.closeWaitDialog() }
                                            Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show()
                                            myClubNewAdapter.removeAllHeaderView()
                                            getMyClubActivity(mPageNo)
                                        }, 1000)
                                    }
                                    ) { throwable ->
                                        Toast.makeText(activity, throwable.message ?: "", Toast.LENGTH_SHORT).show()
                                        view.postDelayed(Runnable { context?.let { it.closeWaitDialog() } }, 1000)
                                    }
                        }
                        // An activity already in progress cannot be cancelled; the alert only
                        // informs, since both callbacks do nothing.
                        ClubOptionStatus.havein.status -> {
                            //活动正进行中
                            context?.let {
                                it.createAlertView("活动已经开始无法取消", object : CallBack{
                                    override fun cancel() {

                                    }

                                    override fun ok() {

                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
        // The pager starts from page 1 once the view is set up.
        mPageNo = 1
    }


    /**
     * 我的俱乐部
     *
     * @param pageNo 页码
     */
    fun getMyClubActivity(pageNo: Int) {
        // The request is keyed by the current user's studentId and the given page number, and is
        // bound to the fragment lifecycle.
        ApiClient.instance.clubService
                .getMyClubActivityList(
                        UnirunApplication.instance().user?.studentId, pageNo)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer {
                    val myClubHistorys = it
                    // A page shorter than Constants.PAGE_SIZE marks the footer as having no more
                    // data. A full page leaves load-more enabled, so a later empty page ends it.
                    refreshSmartMy(myClubHistorys, true, myClubHistorys.size < Constants.PAGE_SIZE)
                    //您加入的活动为空 (an empty later page keeps the pages already shown)
                    if (myClubHistorys.isEmpty() && mPageNo == 1) { //有动画显示
                        //展示赶紧去参加添加动画
                        showAnimatin()
                    } else {
                        // Any non-empty result, or an empty later page, hides the prompt and
                        // brings the list back.
                        img_notjoinclubmy.visibility = View.GONE
                        img_seeclubs.visibility = View.GONE
                        tv_seeclubs.visibility = View.GONE
                        smartRefreshLayout_clubmy.visibility = View.VISIBLE
                    }
                }) {
                    // The first branch keeps the list visible and ends with no more data. The
                    // second shows the prompt on page 1 and reports the load as failed with more
                    // data still allowed. The third shows the prompt on page 1 and ends with no
                    // more data. A failed later page is then stepped back.
                    ResponseExceptionHandler.handle(activity, it, false,
                            {
                                img_notjoinclubmy.visibility = View.GONE
                                img_seeclubs.visibility = View.GONE
                                tv_seeclubs.visibility = View.GONE
                                smartRefreshLayout_clubmy.visibility = View.VISIBLE
                                refreshSmartMy(emptyList(), true, true)
                            },
                            {
                                if (mPageNo == 1) showAnimatin()
                                refreshSmartMy(emptyList(), false, false)
                            },
                            {
                                if (mPageNo == 1) showAnimatin()
                                refreshSmartMy(emptyList(), true, true)
                            }
                    )
                    if (mPageNo > 1) mPageNo--
                }
        // Runs right after the subscription is set up, with the list as it stands then; the
        // response itself is drawn by refreshSmartMy.
        myClubNewAdapter.notifyDataSetChanged()
    }


    /**
     * Page 1 replaces the list contents and rebuilds the header; any later page is appended.
     * noMoreData is passed on as the "no more data" state of the load-more footer.
     */
    fun refreshSmartMy(obj: List<MyClubActivity2>?, success: Boolean, noMoreData: Boolean) {
        // Clearing before adding means a page-1 result of null or an empty list leaves the list
        // empty.
        if (mPageNo == 1) {
            myClubDetailLists.clear()
        }
        if (obj != null) {
            myClubDetailLists.addAll(obj)
        }
        if (mPageNo == 1) {
            // The header is built after the new items are in place, because createHeader inspects,
            // and may remove, the first item.
            createHeader()
            smartRefreshLayout_clubmy.finishRefresh()
        }
        // The footer is finished with a 1000 ms delay, passing success and noMoreData straight to
        // SmartRefreshLayout.
        smartRefreshLayout_clubmy.finishLoadMore(1000, success, noMoreData)
        myClubNewAdapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds the adapter's header views from the first list item. Example: [A(cancleSign), B, C]
     * becomes a card for A plus the no-history header, with the list reduced to [B, C]. Example:
     * [A(signAgain), B] keeps both items and adds only the no-history header.
     */
    private fun createHeader() {
        myClubNewAdapter.removeAllHeaderView()
        // With zero or one item, no header is added at all, so a single activity stays an ordinary
        // list row.
        if (myClubDetailLists.size <= 1) {
            return
        }
        val clubActivity = myClubDetailLists.firstOrNull() ?: return
        // Only an activity that is in progress or still cancellable is promoted to the header
        // card.
        if (clubActivity.optionStatus == ClubOptionStatus.havein.status ||
                clubActivity.optionStatus == ClubOptionStatus.cancleSign.status) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_club, null)
            view.tag = clubActivity
            val rlSynopsis = view.findViewById<RelativeLayout>(R.id.rl_synopsis)
            val tvSynopsis = view.findViewById<TextView>(R.id.tv_synopsis)
            view.findViewById<TextView>(R.id.tv_club_name)?.text = clubActivity.activityName
                    ?: ""
            view.findViewById<TextView>(R.id.tv_club_time)?.text = clubActivity.mmdd + " " + clubActivity.startTime + "-" + clubActivity.endTime
            val signStudentNums: String
            // Null counts compare as 0. The count is orange while places remain (3/5) and grey
            // once full (5/5).
            if ((clubActivity.signInStudent
                            ?: 0) < (clubActivity.maxStudent ?: 0)) {
                signStudentNums = "<font color='#F57C00'>" +
                        clubActivity.signInStudent + "</font>/" + clubActivity.maxStudent + "人"
            } else {
                signStudentNums = "<font color='#8a8a8a'>" +
                        clubActivity.signInStudent + "</font>/" + clubActivity.maxStudent + "人"
            }
            view.findViewById<TextView>(R.id.tv_time_join_number)?.text =
                    Html.fromHtml(signStudentNums)
            view.findViewById<TextView>(R.id.tv_club_address)?.text = clubActivity.addressDetail
                    ?: ""
            view.findViewById<TextView>(R.id.tv_club_intro)?.text = clubActivity.clubIntroduction
                    ?: ""
            view.findViewById<TextView>(R.id.tv_club_sponsor)?.text = clubActivity.teacherName ?: ""
            // The synopsis starts collapsed; tapping the card toggles it and swaps the arrow icon.
            rlSynopsis?.visibility = View.GONE
            view.findViewById<CardView>(R.id.root_view)?.setOnClickListener {
                if (rlSynopsis?.visibility == View.VISIBLE) {
                    rlSynopsis.visibility = View.GONE
                    tvSynopsis?.setSingleLine(true)
                    view.findViewById<ImageView>(R.id.iv_show_synopsis).setImageDrawable(view.resources.getDrawable(R.drawable.ic_arrow_down))
                } else {
                    rlSynopsis?.visibility = View.VISIBLE
                    tvSynopsis?.setSingleLine(false)
                    tvSynopsis?.setEllipsize(TextUtils.TruncateAt.END)
                    view.findViewById<ImageView>(R.id.iv_show_synopsis).setImageDrawable(view.resources.getDrawable(R.drawable.ic_arrow_up))
                }
            }

            // Sets the state button's background and two- or three-line label from optionStatus.
            when (clubActivity.optionStatus) {
                ClubOptionStatus.signAgain.status -> {//可再次报名
                    if (TextUtils.equals("1", clubActivity.signStatus)) {
                        view.findViewById<TextView>(R.id.tv_club_state)?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_sign_cancel)
                        view.findViewById<TextView>(R.id.tv_club_state)?.text = Html.fromHtml("再次<br />报名")
                        view.findViewById<TextView>(R.id.tv_club_state)?.setEnabled(true)
                        view.findViewById<TextView>(R.id.tv_club_state)?.setClickable(true)
                    } else {
                        view.findViewById<TextView>(R.id.tv_club_state)?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_sign_out)
                        view.findViewById<TextView>(R.id.tv_club_state)?.text = Html.fromHtml("再次<br />报名")
                        view.findViewById<TextView>(R.id.tv_club_state)?.setEnabled(false)
                        view.findViewById<TextView>(R.id.tv_club_state)?.setClickable(false)
                    }

                }
                ClubOptionStatus.cancleSign.status -> {//取消报名
                    view.findViewById<TextView>(R.id.tv_club_state)?.backgroundDrawable = view.resources.getDrawable(R.drawable.ic_clubred)
                    view.findViewById<TextView>(R.id.tv_club_state)?.text = Html.fromHtml("取消<br />报名")
                }
                ClubOptionStatus.havein.status -> {//活动正进行中
                    view.findViewById<TextView>(R.id.tv_club_state)?.backgroundDrawable = view.resources.getDrawable(R.drawable.ic_clubred)
                    view.findViewById<TextView>(R.id.tv_club_state)?.text = Html.fromHtml("活动<br />正进<br />行中")
                }
            }
            // Mirrors the list row's tv_sign handling for the header card. Here `view` is the
            // inflated card, so the delayed callbacks post through the fragment's own view
            // instead.
            view.findViewById<TextView>(R.id.tv_club_state).setOnClickListener{

                when (clubActivity.optionStatus) {
                    ClubOptionStatus.signAgain.status -> { // 可再次报名
                        val nextDialog = SignUpClubDialog(context, clubActivity.activityName)
                                .setActivities(clubActivity.nextClubActivityId, clubActivity.nextMmdd, clubActivity.nextStartTime,
                                        clubActivity.nextEndTime, clubActivity.nextSignInStudent, clubActivity.nextMaxStudent)
                        nextDialog?.show()
                    }
                    ClubOptionStatus.cancleSign.status -> {//取消报名
                        view.context?.let { it.createWaitDialog() }
                        ClubApi.cancelToActivity(clubActivity.clubActivityId)
                                .compose(bindToLifecycle())
                                .compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.instance.applySchedulers())
                                .subscribe({
                                    //重刷页面
                                    EventBus.getDefault().post(ClubEvent(ClubEvent.CANCEL, null))
                                    // As in the list handler, the CANCEL event resets mPageNo to 1
                                    // before this delayed reload runs; removeAllHeaderView drops
                                    // the card until the reload rebuilds it.
                                    this@ClubMyFragment.view?.postDelayed(Runnable {
                                        view.context?.let { it.closeWaitDialog() }
                                        Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show()
                                        myClubNewAdapter.removeAllHeaderView()
                                        getMyClubActivity(mPageNo)
                                    }, 1000)
                                }
                                ) { throwable ->
                                    Toast.makeText(activity, throwable.message ?: "", Toast.LENGTH_SHORT).show()
                                    this@ClubMyFragment.view?.postDelayed(Runnable { view.context?.let { it.closeWaitDialog() } }, 1000)
                                }
                    }
                    ClubOptionStatus.havein.status -> {//活动正进行中
                        view.context?.let {
                            it.createAlertView("活动已经开始无法取消", object : CallBack{
                                override fun cancel() {

                                }

                                override fun ok() {

                                }
                            })
                        }
                    }
                }
            }
            val ivDelete = view.findViewById<ImageView>(R.id.iv_club_cancle)
            // The delete icon is shown only when activityStatus equals "4" and is hidden
            // otherwise.
            if (TextUtils.equals("4", clubActivity.activityStatus)) {
                ivDelete?.visibility = View.VISIBLE
            } else {
                ivDelete?.visibility = View.GONE
            }

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f)
            // Gives the card 13 dp side margins and a 10 dp top margin, converted to pixels.
            params.setMargins(ScreenUtil.dip2px(13f), ScreenUtil.dip2px(10f), ScreenUtil.dip2px(13f), 0)
            view.layoutParams = params
            myClubNewAdapter.addHeaderView(view)
            // The no-history header is added after the card, so it sits between the card and the
            // remaining rows.
            val tvEmptyHistory = LayoutInflater.from(context).inflate(R.layout.layout_head_no_club_his, null)
            myClubNewAdapter.addHeaderView(tvEmptyHistory)
            // Removes the promoted item so it is not shown both as the card and as a list row.
            myClubDetailLists.removeAt(0)
            myClubNewAdapter.notifyDataSetChanged()
        } else {
            // Any other first-item status gets only the no-history header, and the list keeps all
            // its items.
            val tvEmptyHistory = LayoutInflater.from(context).inflate(R.layout.layout_head_no_club_his, null)
            myClubNewAdapter.addHeaderView(tvEmptyHistory)
        }
    }

    /**
     * With EventBus's default posting thread mode, this runs synchronously on the thread that
     * posts the event.
     */
    @Subscribe
    fun onEvent(event: ClubEvent) {
        // Every ClubEvent resets paging, whatever its tag; only a CLUB_MY tag also triggers a
        // reload.
        mPageNo = 1
        if (event.tag != null) {
            val type = event.tag
            if (type == ClubEvent.CLUB_MY) {
                showMyList()
            }
        }
    }

    /**
     * 展示未加入活动的提示动画
     */
    fun showAnimatin() {
        // Swaps the list for the empty-state prompt; the refresh layout is hidden, so
        // pull-to-refresh is unavailable until a later result shows it again.
        img_notjoinclubmy.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_move)
        // The animation restarts itself on every end through ReStartAnimationListener, so it loops
        // with no set end.
        animation.setAnimationListener(ReStartAnimationListener())
        img_notjoinclubmy.startAnimation(animation)
        img_seeclubs.visibility = View.VISIBLE
        tv_seeclubs.visibility = View.VISIBLE
        smartRefreshLayout_clubmy.visibility = View.GONE
    }




    /*重新开始动画*/
    class ReStartAnimationListener : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {}

        /**
         * Resets and restarts the same Animation, attaching a fresh listener each time. As a
         * nested, not inner, class it holds no reference to the fragment.
         */
        override fun onAnimationEnd(animation: Animation?) {
            if(animation!=null){
                animation.reset()
            }
            animation?.setAnimationListener(ReStartAnimationListener())
            animation?.start()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }


    /**
     * Reloads the page in mPageNo; when called from onEvent that page is 1.
     */
    fun showMyList() {
        getMyClubActivity(mPageNo)
        myClubNewAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}

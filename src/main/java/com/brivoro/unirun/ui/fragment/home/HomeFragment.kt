/*
 * Drives the home tab: a banner carousel, run and club progress rings, boy and girl run rankings,
 * a horizontal club strip, a paged health-knowledge list and a paged list of the user's club
 * activities. The presenter is asked for home data, club activities and sign-in state, and the
 * view-interface overrides below apply those results. Rankings, clubs, health items and the
 * unread-message badge are fetched here directly through ApiClient, bound to the fragment
 * lifecycle. Two page counters are kept, mPageNO for club activities and pageIndex for health
 * items; one load-more gesture advances both, and becoming visible resets both to 1. EventBus
 * events for clubs, sign-in and read messages trigger partial reloads, so the registration in
 * onCreate stays paired with the unregistration in onDestroy.
 */
package com.brivoro.unirun.ui.fragment.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.levey.bannerlib.RxBanner
import cn.levey.bannerlib.base.RxBannerUtil
import cn.levey.bannerlib.data.RxBannerConfig
import cn.levey.bannerlib.impl.RxBannerClickListener
import cn.levey.bannerlib.impl.RxBannerLoaderInterface
import cn.levey.bannerlib.indicator.animation.type.AnimationType

import com.flyco.tablayout.listener.OnTabSelectListener
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.Banner
import com.brivoro.unirun.entities.HomeClub
import com.brivoro.unirun.entities.HomeHealth
import com.brivoro.unirun.entities.HomeRank
import com.brivoro.unirun.entities.MessageCount
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.entities.RankList
import com.brivoro.unirun.entities.SignInTf
import com.brivoro.unirun.entities.UserTargatInfo
import com.brivoro.unirun.enums.ClubOptionStatus
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.browser.Browser2Activity
import com.brivoro.unirun.ui.activity.browser.BrowserActivity
import com.brivoro.unirun.ui.activity.completeinfo.CompleteInfoActivity
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.activity.message.UnirunMessageActivity
import com.brivoro.unirun.ui.activity.runrank.RunRankActivity
import com.brivoro.unirun.ui.activity.signin.SignInActivity
import com.brivoro.unirun.ui.activity.sportclass.SportClassActivity
import com.brivoro.unirun.ui.adapters.HomeClubAdapter
import com.brivoro.unirun.ui.adapters.HomeHealthAdapter
import com.brivoro.unirun.ui.adapters.HomeRunRankAdapter
import com.brivoro.unirun.ui.adapters.MyClubContentAdapter
import com.brivoro.unirun.ui.fragment.requireView
import com.brivoro.unirun.utils.ScreenUtil
import com.brivoro.unirun.utils.ValidatorUtil
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.utils.event.MessageMarkEvent
import com.brivoro.unirun.utils.event.SignInEvent
import com.brivoro.unirun.utils.exts.loadImage
import com.brivoro.unirun.widget.DividerItemDecoration
import com.brivoro.unirun.widget.HomeCircleProgress
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager

import io.reactivex.functions.Consumer

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.item_club.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.support.v4.startActivity

import q.rorbin.badgeview.QBadgeView

/**
 * The fragment is also the presenter's view, so presenter results arrive through the override
 * methods further down. Every tab switch goes through mTabChangedListener with ?., so switches do
 * nothing when the fragment was built with the no-arg constructor.
 */
@LayoutResAnnation(R.layout.fragment_home)
class HomeFragment() : BaseFragment<HomeActivity, HomeFragmentInterface.HomeFragmentPresenter>(), HomeFragmentPresenterImpl.HomeFragmentView {

    private var mMyClubAdapter: MyClubContentAdapter? = null   //我的校团活动适配器
    /**
     * Built in onViewCreated over root_view and null before that, which is why every use goes
     * through ?.
     */
    private var pageManager: MyPageManager? = null  //全局加载和状态页面
    /**
     * Created in onCreate from the host activity and bound to iv_message each time
     * showMessageCount gets a result.
     */
    private var qBadgeView: QBadgeView? = null
    /**
     * The same list object is handed to the RxBanner, and setBannerAndUserTargetInfo clears and
     * refills it in place rather than replacing it.
     */
    private var mBannerData: MutableList<Banner> = mutableListOf()
    var mMyClubActivities: MutableList<MyClubActivity2> = mutableListOf()   //我的校团活动数据
    /**
     * Page number of the club-activity list. Page 1 is special in setMyClubActivity: it clears the
     * list and rebuilds the pinned header.
     */
    private var mPageNO: Int = 1
    /**
     * Page number of the health list, requested ten items at a time. It is independent of mPageNO,
     * though both move together on load-more.
     */
    private var pageIndex: Int = 1
    private var mTabChangedListener: OnTabSelectListener? = null

    //跑步排行榜
    private val mBoyRankList: MutableList<RankList> = mutableListOf()
    /**
     * The rank lists are shared by reference with their adapters, so initRank mutates them in
     * place and then notifies.
     */
    private val mGirlRankList: MutableList<RankList> = mutableListOf()
    private var mBoyRankAdapter: HomeRunRankAdapter? = null
    private var mGirlRankAdapter: HomeRunRankAdapter? = null

    //校团活动
    private val mHomeClubList: MutableList<HomeClub> = mutableListOf()
    /**
     * Shared by reference with mHomeClubAdapter, which initClub refreshes after refilling.
     */
    private var mHomeClubAdapter: HomeClubAdapter? = null

    //健康知识
    private val mHomeHealthList: MutableList<HomeHealth> = mutableListOf()
    /**
     * Shared by reference with mHomeHealthAdapter. initHealth appends to it, or clears it first on
     * page 1.
     */
    private var mHomeHealthAdapter: HomeHealthAdapter? = null


    /**
     * Stores the listener that later switches the host's tabs. The no-arg primary constructor
     * leaves it null.
     */
    constructor(listener: OnTabSelectListener) : this() {
        this.mTabChangedListener = listener
    }

    /**
     * Both supertypes supply getViewContext, so the view interface's version is picked explicitly.
     */
    override fun getViewContext() = super<HomeFragmentPresenterImpl.HomeFragmentView>.getViewContext()

    /**
     * The fragment's root view, which is null before the view is created and after it is
     * destroyed.
     */
    override val layoutView get() = view

    /**
     * The presenter receives this fragment in both constructor arguments.
     */
    override fun setPresenter(): HomeFragmentInterface.HomeFragmentPresenter {
        return HomeFragmentPresenterImpl(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before any view exists, so a posted event can arrive while the view is gone.
        // onEvent(ClubEvent) reaches smartRefreshLayout with ?., while the sign-in handler does
        // not.
        EventBus.getDefault().register(this)

        qBadgeView = QBadgeView(activity)

    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //轮播图加载图片及点击跳转
        view.findViewById<RxBanner>(R.id.rxbanner)?.let {
            // The loader turns each banner item into an ImageView: create builds an empty view and
            // show fills it.
            it.setLoader(object : RxBannerLoaderInterface<ImageView?> {
                override fun show(context: Context?, data: Any?, view: ImageView?) {
                    // Banner data always comes from mBannerData, so the cast holds. Any other item
                    // type would throw here.
                    data as Banner
                    // The loader loads the image with a default drawable and a corner value of
                    // 10dp converted to pixels.
                    view?.loadImage(this@HomeFragment, data.imgUrl, R.drawable.img_default, false, ScreenUtil.dip2px(10f))
                    view?.scaleType = ImageView.ScaleType.FIT_XY
                }

                override fun create(context: Context?): ImageView? {
                    // Returns null when the fragment is no longer attached to a context.
                    return this@HomeFragment.context?.let { ImageView(it) }
                }
            })?.setOnBannerClickListener(object : RxBannerClickListener {
                override fun onItemClick(position: Int, data: Any?) {
                    data as Banner
                    // A banner is clickable only when herfStatus is "1". Any other value,
                    // including null, makes the tap a no-op.
                    if (!TextUtils.equals("1", data.herfStatus)) {
                        return
                    }
                    // For herfType "1", BrowserActivity opens jumpUrl, but only when the value is
                    // non-empty and passes ValidatorUtil.isUrl. For "2", it gets bannerDetail as
                    // content instead of a URL. Any other type does nothing.
                    if (TextUtils.equals("1", data.herfType)) {
                        if (TextUtils.isEmpty(data.jumpUrl)||!ValidatorUtil.isUrl(data.jumpUrl)) return
                        val intent = Intent(context, BrowserActivity::class.java)
                        intent.putExtra("intent_activity_title", data.bannerName)
                        intent.putExtra("intent_broswer_url", data.jumpUrl)
                        context?.startActivity(intent)
                    } else if (TextUtils.equals("2", data.herfType)) {
                        val intent = Intent(context, BrowserActivity::class.java)
                        intent.putExtra("intent_activity_title", data.bannerName)
                        intent.putExtra("intent_browser_content", data.bannerDetail)
                        context?.startActivity(intent)
                    }
                }

                override fun onItemLongClick(position: Int, data: Any?) {
                }
            })?.isDatasEmpty()
        }
        // The banner is configured and started with the still-empty mBannerData. Later data is
        // pushed into the same list by setBannerAndUserTargetInfo.
        view.findViewById<RxBanner>(R.id.rxbanner)?.let { it.setConfig(config())?.setDatas(mBannerData, null)?.start() }

        //跑步排行榜
        mBoyRankAdapter = HomeRunRankAdapter(mBoyRankList)
        mGirlRankAdapter = HomeRunRankAdapter(mGirlRankList)

        // Both rank lists scroll vertically and are filled by initRank.
        recycler_view_boy.layoutManager = LinearLayoutManager(context)
        recycler_view_girl.layoutManager = LinearLayoutManager(context)

        recycler_view_boy.adapter = mBoyRankAdapter
        recycler_view_girl.adapter = mGirlRankAdapter


        //校团活动
        mHomeClubAdapter = HomeClubAdapter(mHomeClubList)
        // The club strip scrolls horizontally, while the other lists are vertical.
        recycler_view_club.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler_view_club.adapter = mHomeClubAdapter

        //健康知识
        mHomeHealthAdapter = HomeHealthAdapter(mHomeHealthList)
        recycler_view_health.layoutManager = LinearLayoutManager(context)
        recycler_view_health.adapter = mHomeHealthAdapter
        // This needs the synthetic views and an attached context, which is why it runs inside
        // onViewCreated.
        initMyClubAdapter()

        //加载数据
        initRank()
        // Only rankings, clubs and the first health page load here. Home data and club activities
        // are requested from the visibility callbacks, the retry handlers and the events.
        initClub()
        initHealth(pageIndex)

        // One load-more gesture requests the next page of both lists. Each response then finishes
        // the footer on its own. Only initHealth can mark no-more-data, while setMyClubActivity
        // always passes false.
        smartRefreshLayout.setOnLoadMoreListener {
            mPageNO++
            pageIndex++
            initHealth(pageIndex)
            mPresenter?.getMyClubActivityList(mPageNO, UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
        }

        // Both retry paths reset club paging to page 1, request home data and the club list again,
        // and show the loading state until the presenter calls showContent, showEmpty or
        // showError.
        pageManager = MyPageManager.init(root_view, object : MyPageListener() {
            override fun onReallyRetry() {
                mPageNO = 1
                mPresenter?.getHomeData(UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
                mPresenter?.getMyClubActivityList(mPageNO, UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
                pageManager?.showLoading()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                mPageNO = 1
                mPresenter?.getHomeData(UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
                mPresenter?.getMyClubActivityList(mPageNO, UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
                pageManager?.showLoading()
            }
        })

        // A club tap posts a ClubEvent with the club's itemName, then switches to tab index 2.
        // This fragment also receives that event, so its club list reloads as well.
        mHomeClubAdapter?.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().post(ClubEvent(4, mHomeClubList[position].itemName))
            mTabChangedListener?.onTabSelect(2)
        }

        mHomeHealthAdapter?.setOnItemClickListener { _, _, position ->
            val intent = Intent(context, Browser2Activity::class.java)
            // Browser2Activity gets the title, a thumbnail for sharing, and a share-page URL built
            // from knowledgeId.
            intent.putExtra("intent_activity_title", mHomeHealthList[position].knowledgeName)
            intent.putExtra("SHARE_THUMB", mHomeHealthList[position].pictureUrl)
            intent.putExtra("intent_broswer_url", "https://share.example/static/data/page/unirunShare.html?knowledgeId=${mHomeHealthList[position].knowledgeId}")
            context?.startActivity(intent)
        }

        iv_message.setOnClickListener {
            // The message icon and the school-announcement image both open UnirunMessageActivity.
            startActivity<UnirunMessageActivity>()
        }
        iv_sign.setOnClickListener {
            startActivity<SignInActivity>()
        }
        img_infocollect.setOnClickListener {
            startActivity<SportClassActivity>()
        }

        img_schoolannounce.setOnClickListener {
            startActivity<UnirunMessageActivity>()
        }

        //信息录入
        iv_infocollect.setOnClickListener {
            // The boolean extra is the only difference from a plain start of CompleteInfoActivity.
            val intent = Intent(context, CompleteInfoActivity::class.java)
            intent.putExtra("intent_complete_info", true)
            startActivity(intent)
        }

        tv_run_rank.setOnClickListener {
            startActivity<RunRankActivity>()
        }

        iv_club.setOnClickListener {
            // Tab index 2 is also the target of rl_club, the club strip and the header button. Tab
            // 1 is used only by rl_run.
            mTabChangedListener?.onTabSelect(2)
        }
    }

    //校团事件 刷新我的校团活动
    @Subscribe
    fun onEvent(clubEvent: ClubEvent) {
        // Any ClubEvent, whatever its payload, resets club paging and reloads page 1. The
        // no-more-data flag is cleared first, so load-more works again after an earlier end.
        mPageNO = 1
        smartRefreshLayout?.setNoMoreData(false)//每次进来都恢复原样
        mPresenter?.getMyClubActivityList(mPageNO, UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
    }

    //收到签到事件后刷新首页数据
    @Subscribe
    fun onEvent(signInEvent: SignInEvent) {
        // Only tag 1 triggers a reload. It refreshes the sign-in icon, home data and club page 1,
        // while rankings and health are left alone.
        if (signInEvent.tag == 1) {
            mPresenter?.getSignInTf()
            mPageNO = 1
            smartRefreshLayout.setNoMoreData(false)//每次进来都恢复原样
            mPresenter?.getHomeData(UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
            mPresenter?.getMyClubActivityList(mPageNO, UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
        }
    }

    //消息阅读红点
    @Subscribe
    fun onEvent(messageMarkEvent: MessageMarkEvent) {
        // Re-queries the unread count, so the badge follows messages marked read elsewhere.
        showMessageCount()
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Home data loads here on first visibility. On later visibility changes it is not
        // reloaded, unlike the club list, sign-in state, badge, rankings, clubs and health.
        mPresenter?.getHomeData(UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // Each time the tab becomes visible, both page counters go back to 1 and every section
        // except banners and goals is reloaded.
        if (isVisible) {
            mPageNO = 1
            smartRefreshLayout.setNoMoreData(false)//每次进来都恢复原样
            mPresenter?.getMyClubActivityList(mPageNO, UnirunApplication.instance().user?.schoolId, UnirunApplication.instance().user?.studentId)
            mPresenter?.getSignInTf()
            showMessageCount()
            pageIndex = 1
            initRank()
            initClub()
            initHealth(pageIndex)
        }
    }

    //设置今日是否可以签到
    override fun setSignInTf(signInTf: SignInTf) {
        // signStatus "2" or "3" selects the ic_sign_out icon. Every other value, null included,
        // selects ic_sign_in.
        if (TextUtils.equals(signInTf?.signStatus, "2") || TextUtils.equals(signInTf?.signStatus, "3")) {
            iv_sign.setImageResource(R.drawable.ic_sign_out)
        } else {
            iv_sign.setImageResource(R.drawable.ic_sign_in)
        }
    }

    private fun showMessageCount() {
        // Fetches the total unread count and binds the badge to iv_message in both outcomes, so it
        // always reflects the latest answer.
        ApiClient.instance?.userApi?.getMessageAllNotReadCount()
            ?.compose(bindToLifecycle())
            ?.compose<MessageCount>(ResponseTransformer.handleResult<MessageCount>())
            ?.compose(SchedulerProvider.instance?.applySchedulers())
            ?.subscribe(Consumer<MessageCount> {
                qBadgeView?.setBadgeGravity(Gravity.END or Gravity.TOP)
                    ?.setBadgeBackgroundColor(resources.getColor(R.color.orange))
                    ?.setShowShadow(false)
                    ?.bindTarget(view?.findViewById(R.id.iv_message))
                    ?.badgeNumber = it.allCount
            }, Consumer<Throwable> {
                // On any error the badge number is set to 0 rather than keeping an old count.
                qBadgeView?.setBadgeGravity(Gravity.END or Gravity.TOP)
                    ?.setBadgeBackgroundColor(resources.getColor(R.color.orange))
                    ?.setShowShadow(false)
                    ?.bindTarget(view?.findViewById(R.id.iv_message))
                    ?.badgeNumber = 0
            })
    }

    //请求跑步排行榜数据
    private fun initRank() {
        // Both rank lists are rebuilt on each success and padded with empty RankList rows to at
        // least three entries. A null list is left empty, with no padding.
        ApiClient.instance?.schoolApi?.getHomeRank()
            ?.compose(bindToLifecycle())
            ?.compose<HomeRank>(ResponseTransformer.handleResult<HomeRank>())
            ?.compose(SchedulerProvider.instance?.applySchedulers())
            ?.subscribe(Consumer<HomeRank> {
                mBoyRankList.clear()
                mGirlRankList.clear()

                // Example: one boy entry becomes that entry plus two blank rows, giving three. Two
                // entries get one blank row. Three or more are shown as they are.
                if (it.boyList != null) {
                    if (it.boyList?.isEmpty()!!) {
                        mBoyRankList.add(RankList())
                        mBoyRankList.add(RankList())
                        mBoyRankList.add(RankList())
                    } else if (it.boyList?.size == 1) {
                        mBoyRankList.addAll(it.boyList!!)
                        mBoyRankList.add(RankList())
                        mBoyRankList.add(RankList())
                    } else if (it.boyList?.size == 2) {
                        mBoyRankList.addAll(it.boyList!!)
                        mBoyRankList.add(RankList())
                    } else {
                        mBoyRankList.addAll(it.boyList!!)
                    }

                }
                if (it.girlList != null) {
                    if (it.girlList?.isEmpty()!!) {
                        mGirlRankList.add(RankList())
                        mGirlRankList.add(RankList())
                        mGirlRankList.add(RankList())
                    } else if (it.girlList?.size == 1) {
                        mGirlRankList.addAll(it.girlList!!)
                        mGirlRankList.add(RankList())
                        mGirlRankList.add(RankList())
                    } else if (it.girlList?.size == 2) {
                        mGirlRankList.addAll(it.girlList!!)
                        mGirlRankList.add(RankList())
                    } else {
                        mGirlRankList.addAll(it.girlList!!)
                    }
                }

                mBoyRankAdapter?.notifyDataSetChanged()
                mGirlRankAdapter?.notifyDataSetChanged()

                // inOrder "0" shows the not-ranked message, and "1" shows orderIndex highlighted
                // in the text. Any other value leaves the previous text.
                if (it.inOrder == "0") {
                    tv_rank_me.text = "很遗憾，您未进入排行榜"
                } else if (it.inOrder == "1") {
                    tv_rank_me.text = Html.fromHtml("您位于排行榜第<font color='#FDB53E'>${it.orderIndex}</font>位")
                }

            }, Consumer<Throwable> {
                ResponseExceptionHandler.handle(context, it)
            })
    }

    //请求校团活动数据
    private fun initClub() {
        // The whole club strip is hidden when the list is null or empty. Its old items stay in
        // mHomeClubList, just not visible.
        ApiClient.instance?.schoolApi?.getHomeClub()
            ?.compose(bindToLifecycle())
            ?.compose<List<HomeClub>>(ResponseTransformer.handleResult<List<HomeClub>>())
            ?.compose(SchedulerProvider.instance?.applySchedulers())
            ?.subscribe({
                if (it.isNullOrEmpty()) {
                    rl_club_list.visibility = View.GONE
                } else {
                    rl_club_list.visibility = View.VISIBLE
                    mHomeClubList.clear()
                    mHomeClubList.addAll(it)
                    mHomeClubAdapter?.notifyDataSetChanged()
                }
            }, {
                ResponseExceptionHandler.handle(context, it)
            })

    }

    //请求健康知识数据
    private fun initHealth(pageIndex: Int) {
        // The parameter shadows the pageIndex field. The bare name below is the requested page,
        // and this.pageIndex is the field.
        ApiClient.instance?.schoolApi?.getHomeHealth(pageIndex, 10)
            ?.compose(bindToLifecycle())
            ?.compose<List<HomeHealth>>(ResponseTransformer.handleResult<List<HomeHealth>>())
            ?.compose(SchedulerProvider.instance?.applySchedulers())
            ?.subscribe({
                // An empty first page hides the whole health section and returns without touching
                // the list. An empty later page still falls through and appends nothing.
                if (pageIndex == 1) {
                    if (it.isNullOrEmpty()) {
                        ll_health.visibility = View.GONE
                        return@subscribe
                    }
                }

                ll_health.visibility = View.VISIBLE
                // Page 1 replaces the list, and later pages append to it.
                if (pageIndex == 1) {
                    mHomeHealthList.clear()
                }

                mHomeHealthList.addAll(it)
                mHomeHealthAdapter?.notifyDataSetChanged()

                // During load-more, a page shorter than the requested ten ends paging. For
                // example, 7 items calls finishLoadMore with noMoreData true, while exactly 10
                // leaves it open.
                if (smartRefreshLayout.state == RefreshState.Refreshing) {
                    smartRefreshLayout.finishRefresh(1500, true)
                } else if (smartRefreshLayout.state == RefreshState.Loading) {
                    if (10 > it.size) {
                        smartRefreshLayout?.finishLoadMore(1500, true, true)
                    } else {
                        smartRefreshLayout?.finishLoadMore(1500, true, false)
                    }
                }

            }, {
                ResponseExceptionHandler.handle(context, it)
                // On failure the refresh or load-more is still finished, so the spinner never
                // stays up. No-more-data is left unset and a failed page is stepped back, so the
                // user's next load-more asks for it again.
                if (smartRefreshLayout.state == RefreshState.Refreshing) {
                    smartRefreshLayout.finishRefresh(1500, true)
                } else if (smartRefreshLayout.state == RefreshState.Loading) {
                    // Example: page 3 fails, so the field drops back to 2. The next load-more
                    // increments it and asks for 3 again.
                    this.pageIndex = pageIndex - 1
                    smartRefreshLayout?.finishLoadMore(1500, true, false)
                }
            })
    }

    private fun initMyClubAdapter() {
        // Throws if the fragment is detached, because context is forced non-null.
        mMyClubAdapter = MyClubContentAdapter(context!!, mMyClubActivities)
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_view.adapter = mMyClubAdapter
        // The divider is given four dp spacings, converted to pixels, and the background color.
        recycler_view.addItemDecoration(DividerItemDecoration(context!!, ScreenUtil.dip2px(2.5f).toFloat(), ScreenUtil.dip2px(5f).toFloat(), ScreenUtil.dip2px(2.5f).toFloat(), ScreenUtil.dip2px(5f).toFloat(), R.color.background))
        recycler_view.setHasFixedSize(true)
        // Nested scrolling is off, so this list scrolls with its parent instead of on its own.
        recycler_view.isNestedScrollingEnabled = false//控制顺滑
        // setEmptyView with a layout id inflates against the bound RecyclerView, so binding has to
        // come first.
        mMyClubAdapter?.bindToRecyclerView(recycler_view)
        mMyClubAdapter?.setEmptyView(R.layout.layout_myclub_empty)
        // The empty view's browse link and every item child click all lead to the club tab, index
        // 2.
        mMyClubAdapter?.emptyView?.findViewById<LinearLayout?>(R.id.rl_browse_club)?.setOnClickListener {
            mTabChangedListener?.onTabSelect(2)
        }
        mMyClubAdapter?.setOnItemChildClickListener { _, _, _ ->
            mTabChangedListener?.onTabSelect(2)
        }
        rl_run.setOnClickListener {
            //点击跳到运动
            mTabChangedListener?.onTabSelect(1)
        }
        rl_club.setOnClickListener {
            //点击跳到校团
            mTabChangedListener?.onTabSelect(2)
        }

    }

    /**
     * Mutates and returns the RxBanner's own config object, so calling it again reapplies the same
     * settings.
     */
    private fun config(): RxBannerConfig {
        return rxbanner.config.let {
            // One item fills the full width, with a custom scale-and-alpha indicator animation
            // used in both directions.
            it.setItemPercent(100);
            it.indicatorConfig.animationType = AnimationType.CUSTOM
            it.indicatorConfig.animatorResId = R.animator.demo_banner_scale_with_alpha
            it.indicatorConfig.animatorReverseResId = R.animator.demo_banner_scale_with_alpha
            it.indicatorConfig.indicatorSelectedBackgroundResId = R.drawable.demo_banner_indicator_selected
            it.indicatorConfig.indicatorUnselectedBackgroundResId = R.drawable.demo_banner_indicator_unselected
            // The indicator radius, padding and bottom margin are given in dp and converted to
            // pixels.
            it.indicatorConfig.radius = RxBannerUtil.dp2px(16)
            it.indicatorConfig.padding = RxBannerUtil.dp2px(0);
            it.indicatorConfig.marginBottom = RxBannerUtil.dp2px(20);
            it.indicatorConfig.gravity = (Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            // Drawn when the banner has no data, as it does on the first start in onViewCreated.
            it.emptyViewResource = R.drawable.img_default
            return@let it
        }
    }

    /**
     * Refills the banner list in place, then updates both goal rings and both count labels from
     * userTargatInfo. When that is null, the rings and labels keep their previous values.
     */
    override fun setBannerAndUserTargetInfo(bannerList: List<Banner>, userTargatInfo: UserTargatInfo?) {
        if (!mBannerData.isEmpty()) {
            mBannerData?.clear()
        }
        if (bannerList != null) {
            // With fewer than three banners, the list is appended three times and setDatas runs
            // once per pass. Example: two banners give two, four, then six entries. An empty list
            // stays empty.
            if (bannerList.size < 3) {
                for (i in 1..3) {
                    mBannerData?.addAll(bannerList)
                    requireView().findViewById<RxBanner>(R.id.rxbanner)?.setDatas(mBannerData)?.start()
                }
            } else {
                mBannerData.addAll(bannerList)
                // Three or more banners are added once, and the config is reapplied before
                // restarting.
                requireView().findViewById<RxBanner>(R.id.rxbanner)?.setConfig(config())?.setDatas(mBannerData)?.start()
            }
        }
        //用户目标
        if (userTargatInfo != null) {
            // A total of 0 shows 0. Otherwise join divided by total is floored to two decimals.
            // Example: 3 of 7 gives 0.42, and 7 of 7 gives 1.00. A null total is not 0, so it
            // divides by 1.
            val runPercent = if (userTargatInfo.runTotalNum == 0) {
                0F
            } else {
                BigDecimal(userTargatInfo.runJoinNum
                        ?: 0).divide(BigDecimal(userTargatInfo.runTotalNum
                        ?: 1), 2, RoundingMode.FLOOR).toFloat()
            }
            // The value is set and then invalidated, so the ring is redrawn with the new value.
            requireView().findViewById<HomeCircleProgress>(R.id.circle_progress_run).setValue(runPercent)
            requireView().findViewById<HomeCircleProgress>(R.id.circle_progress_run).invalidate()
            // 校团 活动
            val clubPercent = if (userTargatInfo.clubTotalNum == 0) {
                0F
            } else {
                BigDecimal(userTargatInfo.clubJoinNum
                        ?: 0).divide(BigDecimal(userTargatInfo.clubTotalNum
                        ?: 1), 2, RoundingMode.FLOOR).toFloat()
            }
            requireView().findViewById<HomeCircleProgress>(R.id.circle_progress_club).setValue(clubPercent)
            requireView().findViewById<HomeCircleProgress>(R.id.circle_progress_club).invalidate()

            // The label reads joined/total with the joined count highlighted, and a null count is
            // shown as 0.
            val s_run = "<font color='#F57C00'>" + (userTargatInfo.runJoinNum ?: 0) + "</font>" + "/" + (userTargatInfo.runTotalNum
                    ?: 0) + "次"
            requireView().findViewById<TextView>(R.id.tv_run_count).text = Html.fromHtml(s_run)

            val s_club = "<font color='#F6AC33'>" + (userTargatInfo.clubJoinNum ?: 0) + "</font>" + "/" + (userTargatInfo.clubTotalNum
                    ?: 0) + "次"
            requireView().findViewById<TextView>(R.id.tv_club_count).text = Html.fromHtml(s_club)
        }
    }

    /**
     * Page 1 clears the list and rebuilds the pinned header. A failed later page decrements
     * mPageNO so it is retried, and a null list just appends nothing.
     */
    override fun setMyClubActivity(clubactivity: List<MyClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean) {
        if (mPageNO == 1) {
            mMyClubActivities.clear()
        }
        if (clubactivity != null) {
            mMyClubActivities.addAll(clubactivity)
        }
        if (mPageNO == 1) {
            createHeader()
        } else if (!isSuccess) {
            // A failed later page is stepped back, so the next load-more asks for it again.
            mPageNO--
        }
        // The footer's no-more-data follows health paging (initHealth) alone, so a club list that
        // has ended does not stop further health pages.
        smartRefreshLayout?.finishLoadMore(500, isSuccess, false)
        // Runs after createHeader, which may already have removed the first item, so the list
        // shows the remaining rows.
        mMyClubAdapter?.notifyDataSetChanged()
    }

    /**
     * Pins the first activity as a header card when it is in progress or cancellable. At least two
     * activities are needed. Example: three activities, first in progress, give one card plus two
     * rows.
     */
    private fun createHeader() {
        mMyClubAdapter?.removeAllHeaderView()
        // With zero or one activity no header is shown, and any old header was already removed
        // above.
        if (mMyClubActivities.size <= 1) {
            return
        }
        val activity = mMyClubActivities?.firstOrNull()
        // Only the havein and cancleSign statuses are pinned. Other first items stay as ordinary
        // rows.
        if (activity != null && (activity.optionStatus == ClubOptionStatus.havein.status || activity.optionStatus == ClubOptionStatus.cancleSign.status)) {
            // The first item moves out of the list and into the header, so it is not shown twice.
            mMyClubActivities?.removeAt(0)
            mMyClubAdapter?.notifyDataSetChanged()
            // Inflated without a parent, because the adapter attaches it as a header view.
            val view = LayoutInflater.from(context).inflate(R.layout.item_club, null)
            // The card keeps its activity in the tag.
            view.tag = activity
            val rl_synopsis = view?.findViewById<RelativeLayout>(R.id.rl_synopsis)
            val tv_synopsis = view?.findViewById<TextView>(R.id.tv_synopsis)
            view?.tv_club_name?.text = activity.activityName ?: ""
            view?.tv_club_time?.text = "${activity.mmdd} ${activity.startTime}-${activity.endTime}"
            val signInStudentInt = activity.signInStudent ?: 0
            val maxStudentInt = activity.maxStudent ?: 0
            // One color is used while signInStudent is below maxStudent, another once it is full
            // or either value is null.
            val s_join = if (signInStudentInt < maxStudentInt) "<font color='#F57C00'>" + activity.signInStudent + "</font>" + "/" + activity.maxStudent + "人" else "<font color='#8a8a8a'>" + activity.signInStudent + "</font>" + "/" + activity.maxStudent + "人"
            view?.tv_time_join_number?.text = Html.fromHtml(s_join)
            //地点
            view?.tv_club_address?.text = activity.addressDetail ?: ""
            //简介
            view?.tv_club_intro?.text = activity.clubIntroduction ?: ""
            //校团 辅导员
            view?.tv_club_sponsor?.text = activity.teacherName ?: ""
            // The synopsis starts collapsed, and tapping the card toggles it together with
            // tv_synopsis.
            rl_synopsis?.visibility = View.GONE

            //点击展开或收起简介
            val cardView = view?.findViewById<CardView>(R.id.root_view)
            cardView?.setOnClickListener {
                if (tv_synopsis?.visibility == View.GONE) {
                    rl_synopsis?.visibility = View.VISIBLE
                    tv_synopsis?.visibility = View.VISIBLE
                } else {
                    rl_synopsis?.visibility = View.GONE
                    tv_synopsis?.visibility = View.GONE
                }
            }
            //设置按钮状态
            when (activity.optionStatus) {
                // The state button's background and label follow optionStatus. Statuses not listed
                // keep the layout's defaults.
                ClubOptionStatus.cancleSign.status -> {
                    //取消报名
                    view?.tv_club_state?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_sign_cancel)
                    view?.tv_club_state?.text = Html.fromHtml("取消<br />报名")
                }
                ClubOptionStatus.signAgain.status -> {
                    //再次报名
                    if (TextUtils.equals("1", activity.signStatus)) {
                        view?.tv_club_state?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_signup)
                        view?.tv_club_state?.text = Html.fromHtml("再次<br />报名")
                        view?.tv_club_state?.setEnabled(true)
                        view?.tv_club_state?.setClickable(true)
                    } else {
                        view?.tv_club_state?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_sign_out)
                        view?.tv_club_state?.text = Html.fromHtml("再次<br />报名")
                        view?.tv_club_state?.setEnabled(false)
                        view?.tv_club_state?.setClickable(false)
                    }
                }
                ClubOptionStatus.havein.status -> {
                    //活动进行中
                    view?.tv_club_state?.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_sign_cancel)
                    view?.tv_club_state?.text = Html.fromHtml("活动<br />正进<br />行中")
                }
            }
            // When enabled, the button only switches to the club tab, whatever its label says.
            view.tv_club_state.setOnClickListener {
                mTabChangedListener?.onTabSelect(2)
            }

            // The cancelled mark shows only when activityStatus is "4".
            view.findViewById<ImageView>(R.id.iv_club_cancle)?.visibility = if (TextUtils.equals("4", activity.activityStatus)) View.VISIBLE else View.GONE
            mMyClubAdapter?.addHeaderView(view)
            // A second header follows the pinned card, and both are re-added on each page-1 load
            // because removeAllHeaderView runs first.
            val noHistoryHeader = LayoutInflater.from(context).inflate(R.layout.layout_head_no_club_his, null)
            mMyClubAdapter?.addHeaderView(noHistoryHeader)
            mMyClubAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * These forward the presenter's page-state calls to the manager, which stays null until
     * onViewCreated.
     */
    override fun showContent() {
        pageManager?.showContent()
    }

    override fun showEmpty() {
        pageManager?.showEmpty()
    }

    override fun showError() {
        pageManager?.showError()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so events stop once the fragment itself is
        // destroyed, not just its view.
        EventBus.getDefault().unregister(this)
    }

}

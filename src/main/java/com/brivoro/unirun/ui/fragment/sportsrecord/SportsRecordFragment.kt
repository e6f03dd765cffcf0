/*
 * Shows one of two paged history lists, chosen by the type passed to newInstance: type 1 lists run
 * records 20 per page, under semester headers drawn by an item decoration, and type 2 lists club
 * records 10 per page. onViewCreated builds both adapters, sets up the load-more footer and the
 * page-state manager, then requests the summary strip and page one. Each getRecord success goes to
 * setRunRecordSuccess or setClubRecordSuccess, which share the pageIndex field with the listeners:
 * page 1 replaces the list and later pages append to it. Failures either show the error page or
 * move pageIndex back one page.
 */
package com.brivoro.unirun.ui.fragment.sportsrecord

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.ClubCount
import com.brivoro.unirun.entities.ClubRecord
import com.brivoro.unirun.entities.RunRecord
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.entities.StudentRunAll
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.activity.runresult.RunResultActivity
import com.brivoro.unirun.ui.adapters.ClubRecordAdapter
import com.brivoro.unirun.ui.adapters.RunRecordAdapter
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager
import com.brivoro.unirun.widget.NormalDecoration
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.decoration_run_record_head_view.view.*
import kotlinx.android.synthetic.main.fragment_sports_record.*

/**
 * 运动记录
 */

@LayoutResAnnation(R.layout.fragment_sports_record)
class SportsRecordFragment : BaseFragment<HomeActivity, BaseFragmentPresenter>() {
    companion object {
        /**
         * 按类型创建运动记录页
         */

        fun newInstance(type: Int): SportsRecordFragment {
            // The type is stored under the key that onCreate reads back; a value other than 1 or 2
            // leaves the list without an adapter and makes no requests.
            var bundle = Bundle()
            var fragment = SportsRecordFragment()
            bundle.apply {
                putInt("intent_sports_record_type", type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    var jum: Boolean = false
    private var mClubRecordAdapter: ClubRecordAdapter? = null
    private var mRunRecordAdapter: RunRecordAdapter? = null
    private var mRunStandard: RunStandard? = null
    private var pageManager: MyPageManager? = null
    // Null until onCreate runs; all branching in this class compares it against 1 or 2.
    private var type: Int? = null
    // These lists are handed to the adapters in onViewCreated; the success methods change them in
    // place and then notify the matching adapter.
    private val mRunRecord: MutableList<RunRecord> = mutableListOf()
    private val mClubRecord: MutableList<ClubRecord> = mutableListOf()
    // One-based page number: load-more adds one before it requests, refresh resets it to 1, and a
    // failed later page subtracts one again.
    private var pageIndex: Int = 1

    override fun setPresenter(): BaseFragmentPresenter? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 when the key is missing, so type is null only when no arguments
        // were set at all.
        type = arguments?.getInt("intent_sports_record_type")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val preUtil = PreUtil("sp_name_app")
        // The cached run standard may be absent, so every use below reads semesterYear through a
        // safe call.
        mRunStandard = preUtil.getValue("sp_app_runstandard", RunStandard::class, null) as RunStandard?

        mRunRecordAdapter = RunRecordAdapter(mRunRecord)
        mClubRecordAdapter = ClubRecordAdapter(mClubRecord)
        recycler_view.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        if (type == 1) {
            val decoration = object : NormalDecoration() {
                override fun isDrawOverHeader(): Boolean {
                    return false
                }

                // Rows with equal header names are grouped under one header; a null yearSemester
                // yields an empty name.
                override fun getHeaderName(pos: Int): String {
                    return mRunRecord.get(pos).yearSemester?.toString() ?: ""
                }
            }

            decoration.onDecorationHeadDraw = object : NormalDecoration.OnDecorationHeadDraw {
                override fun getHeaderView(pos: Int): View {
                    val view = LayoutInflater.from(context).inflate(R.layout.decoration_run_record_head_view, null)

                    // The label drops the last digit and reads it from the parity of the value:
                    // 20232 is even and becomes "2023下学期", and 20231 becomes "2023上学期".
                    val text = mRunRecord.get(pos).yearSemester.toString()
                    val yearSemester = mRunRecord.get(pos).yearSemester
                    if (yearSemester != null && yearSemester % 2 == 0) {
                        view.tv_school_semester.text = "${text.subSequence(0, text.length - 1)}下学期"
                    } else {
                        view.tv_school_semester.text = "${text.subSequence(0, text.length - 1)}上学期"
                    }
                    return view
                }
            }

            recycler_view.adapter = mRunRecordAdapter
            recycler_view.addItemDecoration(decoration)
        }

        if (type == 2) {
            recycler_view.adapter = mClubRecordAdapter
        }

        // Pull-down refresh is switched off, so more rows arrive only through the footer's
        // load-more.
        smart_refresh.setEnableRefresh(false)
        smart_refresh.setRefreshFooter(ClassicsFooter(context).setDrawableSize(12f))
        smart_refresh.apply {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    pageIndex = 1
                    getRecord(mRunStandard?.semesterYear ?: "0", pageIndex)
                }
            })
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // The field is raised before the request so the success method sees the new
                    // page and appends instead of clearing.
                    pageIndex++
                    getRecord(mRunStandard?.semesterYear ?: "0", pageIndex)
                }
            })
        }

        // An empty-view tap retries the current page, while a real retry reloads both the summary
        // strip and the records behind a loading view.
        pageManager = MyPageManager.init(root_view, true, object : MyPageListener() {
            override fun onEmtptyViewClicked(emptyView: View) {
                super.onEmtptyViewClicked(emptyView)
                pageManager?.showLoading()
                getRecord(mRunStandard?.semesterYear ?: "0", pageIndex)
            }

            override fun onReallyRetry() {
                pageManager?.showLoading()
                getSemesterRunInfo(mRunStandard?.semesterYear)
                getRecord(mRunStandard?.semesterYear ?: "0", pageIndex)
            }
        })

        // Only run records open a detail screen: a runStatus of "1" sends state "1", and any other
        // value, null included, sends "0"; recordId becomes a Long, or null when absent.
        mRunRecordAdapter?.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, i ->
                val runstatus = mRunRecord.get(i).runStatus
                if (runstatus == "1") {
                    var intent = Intent(context, RunResultActivity::class.java)
                    intent.putExtra("recordid", mRunRecord.get(i).recordId?.toLong())
                    intent.putExtra("state", "1")
                    intent.putExtra("from", true)
                    startActivity(intent)
                } else {
                    var intent = Intent(context, RunResultActivity::class.java)
                    intent.putExtra("recordid", mRunRecord.get(i).recordId?.toLong())
                    intent.putExtra("state", "0")
                    intent.putExtra("from", true)
                    startActivity(intent)
                }
            }

        // Both requests start together; the summary and the list fill in independently of each
        // other.
        getSemesterRunInfo(mRunStandard?.semesterYear)
        getRecord(mRunStandard?.semesterYear ?: "0", pageIndex)
    }

    /**
     * 获取运动记录  或者  活动记录
     */
    private fun getRecord(yearSemester: String, pageIndex: Int) {
        // The pageIndex parameter shadows the field, so each callback below sees the page that was
        // requested, even if the field has moved on since then.
        if (type == 1) {
            ApiClient.instance
                .schoolApi
                .getRunAllRecord(pageIndex, 20)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(object : Consumer<List<RunRecord>> {
                    override fun accept(records: List<RunRecord>) {
                        setRunRecordSuccess(records)
                        // Only the first page can show the empty view; an empty later page just
                        // adds nothing to the list.
                        if (pageIndex > 1) return
                        if (records.isEmpty()) pageManager?.showEmpty()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // In the last callback, a first page shows the empty view, and either way
                        // the footer closes as having no more data.
                        ResponseExceptionHandler.handle(context, t, false, {}, {
                            // A failure on the first page shows the error page. A failure on later
                            // pages keeps the content and steps the page back, so the next
                            // load-more asks for it again. Either way the header or footer ends.
                            if (pageIndex <= 1) pageManager?.showError() else this@SportsRecordFragment.pageIndex = pageIndex - 1
                            smart_refresh.finishRefresh(1500, false)
                            smart_refresh.finishLoadMore(1500, false, false)
                        }, {
                            if (pageIndex <= 1) pageManager?.showEmpty()
                            smart_refresh.finishLoadMore(300, true, true)
                        })
                    }
                })
        }
        // Club records use a page size of 10, and the student id falls back to 0 when there is no
        // user.
        if (type == 2) {
            ApiClient.instance
                .schoolApi
                .getStudentClubRecord(UnirunApplication.instance().user?.studentId ?: 0, pageIndex, 10)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(object : Consumer<List<ClubRecord>> {
                    override fun accept(t: List<ClubRecord>) {
                        setClubRecordSuccess(t)
                        if (pageIndex > 1) return
                        if (t.isEmpty()) pageManager?.showEmpty()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        ResponseExceptionHandler.handle(context, t, true, {}, {
                            if (pageIndex <= 1) pageManager?.showError() else this@SportsRecordFragment.pageIndex = pageIndex - 1
                            smart_refresh.finishRefresh(1500, false)
                            smart_refresh.finishLoadMore(1500, false, false)
                        }, {
                            if (pageIndex <= 1) pageManager?.showEmpty()
                            smart_refresh.finishLoadMore(300, true, true)
                        })
                    }
                })
        }
    }

    /**
     * 当前学期已运动情况汇总
     */
    private fun getSemesterRunInfo(yearSemester: String?) {
        // The strips are switched before the request, so the visible strip matches the type even
        // when the request fails.
        if (type == 1) {
            ll_runrecord_info.visibility = View.VISIBLE
            ll_clubinfo.visibility = View.GONE
            ApiClient.instance
                .schoolApi
                .getRunAllInfo()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(object : Consumer<StudentRunAll> {
                    override fun accept(t: StudentRunAll) {
                        tv_days.text = "${t.runValidDay}天"
                        tv_speed.text = "${t.showSpeed}m/s"
                        // The distance is divided by 1000 and printed with two decimals, so 12340
                        // shows as "12.34公里".
                        tv_all_distance.text = "${DecimalFormat("0.00").format(t.runValidDistance!! / 1000f)}公里"
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // On failure the error is only handed to the handler; the labels keep
                        // whatever text they had.
                        ResponseExceptionHandler.handle(context, t)
                    }
                })
        }
        if (type == 2) {
            ll_runrecord_info.visibility = View.GONE
            ll_clubinfo.visibility = View.VISIBLE
            ApiClient.instance
                .schoolApi
                .countValidSignUp(UnirunApplication.instance().user?.studentId)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(object : Consumer<ClubCount> {
                    override fun accept(t: ClubCount) {
                        // Both counts come straight from the response and sit in one sentence.
                        tv_run_valid.text = " 累计参加俱乐部活动${t.joinNum}次，有效签到${t.validNum}次 "
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        ResponseExceptionHandler.handle(context, t)
                    }
                })
        }
    }

    /**
     * 运动记录请求成功
     */
    private fun setRunRecordSuccess(it: List<RunRecord>) {
        // The content view is shown even for an empty result; for an empty first page the caller
        // then calls showEmpty, so that order decides what the user ends up seeing.
        pageManager?.showContent()
        // This reads the field, which the listeners set before each request, so a first page
        // replaces the old rows.
        if (pageIndex == 1) {
            mRunRecord.clear()
        }
        mRunRecord.addAll(it)
        mRunRecordAdapter?.notifyDataSetChanged()
        // Only the indicator that is active gets finished; the first automatic load runs in
        // neither state, so nothing is closed for it.
        if (smart_refresh.state == RefreshState.Refreshing) {
            smart_refresh.finishRefresh(1500, true)
        } else if (smart_refresh.state == RefreshState.Loading) {
            // A load-more page with fewer than 20 items marks the list as having no more data, so
            // the footer stops asking for further pages.
            if (20 > it.size) {
                smart_refresh.finishLoadMore(1500, true, true)
            } else {
                smart_refresh.finishLoadMore(1500, true, false)
            }
        }
    }

    /**
     * 俱乐部记录请求成功
     */
    private fun setClubRecordSuccess(it: List<ClubRecord>) {
        pageManager?.showContent()
        if (pageIndex == 1) {
            mClubRecord.clear()
        }
        mClubRecord.addAll(it)
        mClubRecordAdapter?.notifyDataSetChanged()
        if (smart_refresh.state == RefreshState.Refreshing) {
            smart_refresh.finishRefresh(1500, true)
        } else if (smart_refresh.state == RefreshState.Loading) {
            // The threshold equals the club page size: a third page with 7 items marks the end,
            // and one with 10 asks for more.
            if (10 > it.size) {
                smart_refresh.finishLoadMore(1500, true, true)
            } else {
                smart_refresh.finishLoadMore(1500, true, false)
            }
        }
    }

    fun changeJum(jum: Boolean) {
        this.jum = jum
    }
}

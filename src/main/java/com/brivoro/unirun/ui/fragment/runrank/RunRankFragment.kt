/*
 * Shows one running leaderboard, picked by an integer type passed in the fragment arguments. The
 * factory stores the type in a Bundle, onCreate reads it back, and onViewCreated attaches the
 * matching adapter before requesting the ranking for that type. All three adapters wrap the same
 * mRankList, so the response handler refills that list in place and notifies the adapter for the
 * current type. The same response also fills in the user's own rank, valid run count and distance,
 * with the layout chosen by the inOrder flag.
 */
package com.brivoro.unirun.ui.fragment.runrank

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View

import com.brivoro.unirun.R
import com.brivoro.unirun.entities.RankList
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.adapters.RunRankAdapter
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter

import kotlinx.android.synthetic.main.fragment_run_rank.*

import java.text.DecimalFormat

@LayoutResAnnation(R.layout.fragment_run_rank)
class RunRankFragment : BaseFragment<HomeActivity, BaseFragmentPresenter>() {

    companion object {
        /**
         * Builds the fragment with its type stored under the key that onCreate reads; the bare
         * constructor leaves the arguments unset, so type would stay null.
         */
        fun setRunRankFragment(type: Int): RunRankFragment {
            val bundle = Bundle()
            val fragment = RunRankFragment()
            bundle.putInt("intent_sports_record_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // 1: week, 2: month, 3: total ranking
    private var type: Int? = null
    private var mWeekAdapter: RunRankAdapter? = null
    private var mMonthAdapter: RunRankAdapter? = null
    private var mTotalAdapter: RunRankAdapter? = null
    /**
     * Backing list shared by every adapter; it is only cleared and refilled, never replaced, so
     * each adapter keeps pointing at the current rows.
     */
    private val mRankList: MutableList<RankList> = mutableListOf()

    /**
     * No presenter is used; this screen calls ApiClient directly.
     */
    override fun setPresenter(): BaseFragmentPresenter? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments exist but lack the key, getInt yields 0, which matches no branch below.
        type = arguments?.getInt("intent_sports_record_type")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mWeekAdapter = RunRankAdapter(mRankList)
        mMonthAdapter = RunRankAdapter(mRankList)
        mTotalAdapter = RunRankAdapter(mRankList)
        recycler_view.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Only the adapter for the current type is attached; a type outside 1 to 3 leaves the
        // RecyclerView without an adapter.
        when (type) {
            1 -> recycler_view.adapter = mWeekAdapter
            2 -> recycler_view.adapter = mMonthAdapter
            3 -> recycler_view.adapter = mTotalAdapter
        }
        getRecord()
    }

    private fun getRecord() {
        // The type goes to the API as its decimal string, e.g. 2 becomes "2"; lifecycle binding is
        // composed first, then the result is unwrapped and scheduled.
        ApiClient.instance.schoolApi.getRank(type.toString())
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ t ->
                    if (t.orderList.isNullOrEmpty()) {
                        tv_null.visibility = View.VISIBLE
                    } else {
                        tv_null.visibility = View.GONE
                    }
                    // Clearing before adding makes a repeated response replace the rows instead of
                    // appending them; a null orderList leaves the list empty.
                    mRankList.clear()
                    t.orderList?.let { mRankList.addAll(it) }
                    when (type) {
                        1 -> mWeekAdapter?.notifyDataSetChanged()
                        2 -> mMonthAdapter?.notifyDataSetChanged()
                        3 -> mTotalAdapter?.notifyDataSetChanged()
                    }
                    // With inOrder "0" the rank row is hidden but count and distance still show;
                    // "1" also shows the rank; any other value, including null, shows dash
                    // placeholders.
                    if (t.inOrder == "0") {
                        tv_rank_null.visibility = View.VISIBLE
                        ll_order.visibility = View.GONE
                        tv_count.text = Html.fromHtml("${t.runValidCount
                                ?: 0}<font><small>次</small></font>")
                        // runDistance is divided by 1000 and printed with one decimal, e.g. 2500
                        // gives 2.5 before the unit suffix; a null distance prints 0.0.
                        tv_distance.text = "${DecimalFormat("0.0").format(
                                (t.runDistance ?: 0) / 1000.0f
                        )}公里"
                    } else if (t.inOrder == "1") {
                        tv_rank_null.visibility = View.GONE
                        ll_order.visibility = View.VISIBLE
                        tv_order.text = Html.fromHtml("${t.orderIndex
                                ?: 0}<font><small>名</small></font>")
                        tv_count.text = Html.fromHtml("${t.runValidCount
                                ?: 0}<font><small>次</small></font>")
                        tv_distance.text = "${DecimalFormat("0.0").format(
                                (t.runDistance ?: 0) / 1000.0f
                        )}公里"
                    } else {
                        tv_rank_null.visibility = View.GONE
                        ll_order.visibility = View.VISIBLE
                        tv_order.text = Html.fromHtml("--<font><small>名</small></font>")
                        tv_count.text = Html.fromHtml("-<font><small>次</small></font>")
                        tv_distance.text = "-公里"
                    }
                }, { e ->
                    ResponseExceptionHandler.handle(context, e, true, {}, {
                        tv_null.visibility = View.VISIBLE
                    }, {
                        tv_null.visibility = View.VISIBLE
                    })
                })
    }

}

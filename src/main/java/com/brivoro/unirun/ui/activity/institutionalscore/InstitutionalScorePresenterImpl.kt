/*
 * Presenter for a fitness-test score screen, built around the given activity. On construction it
 * starts a fetch through the model and wraps the activity's root layout in a page manager that
 * shows loading, content, error or empty states; retrying or tapping the empty view shows loading
 * again and refetches. setResultSuccess, setResultError and setResultNull move the page into its
 * content, error or empty state. On success each test fills a value/score text pair, the user's
 * gender picks which two events appear, and the scores feed a radar chart in which missing scores
 * count as zero.
 */
package com.brivoro.unirun.ui.activity.institutionalscore

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindString

import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.SportsRecord
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager
import com.brivoro.unirun.widget.radarview.RadarData
import com.brivoro.unirun.widget.radarview.RadarView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class InstitutionalScorePresenterImpl(override val context: RxAppCompatActivity) : InstitutionalScoreInterface.InstitutionalScorePresenter {

    /**
     * Nullable because it is only assigned inside init; every use goes through ?. so calls made
     * while it is null do nothing.
     */
    private var pageManager: MyPageManager? = null

    /**
     * Created on first access, which is the getResult call in init; the model receives this
     * presenter.
     */
    val modelImpl: InstitutionalScoreModelImpl by lazy { InstitutionalScoreModelImpl(this) }

    /**
     * The bound strings are lateinit, so reading any of them before ButterKnife binds them throws
     * UninitializedPropertyAccessException; the unit and score strings are used as String.format
     * patterns with one argument.
     */
    @BindString(R.string.institutional_none)
    lateinit var none: String

    @BindString(R.string.institutional_untested)
    lateinit var untested: String

    @BindString(R.string.institutional_score)
    lateinit var score: String

    @BindString(R.string.institutional_kgm)
    lateinit var kgm: String

    @BindString(R.string.institutional_ml)
    lateinit var ml: String

    @BindString(R.string.institutional_s)
    lateinit var s: String

    @BindString(R.string.institutional_cm)
    lateinit var cm: String

    @BindString(R.string.institutional_kg)
    lateinit var kg: String

    @BindString(R.string.institutional_count)
    lateinit var count: String

    @BindString(R.string.institutional_run_thousand)
    lateinit var thousand: String

    @BindString(R.string.institutional_run_eight_hundred)
    lateinit var eightHundred: String

    @BindString(R.string.institutional_sit_up)
    lateinit var sitUp: String

    @BindString(R.string.institutional_pull_ups)
    lateinit var pullUps: String

    init {
        modelImpl.getResult()
        // root_view must be a LinearLayout, or the cast throws ClassCastException during
        // construction.
        pageManager = MyPageManager.init(context.findViewById<View>(R.id.root_view) as LinearLayout, object : MyPageListener() {
            // A retry switches back to the loading state before the new fetch, so stale error
            // content is not left on screen.
            override fun onReallyRetry() {
                pageManager?.showLoading()
                modelImpl.getResult()
            }

            // Runs the listener's default empty-view handling first, then reloads the same way as
            // a retry.
            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                pageManager?.showLoading()
                modelImpl.getResult()
            }
        })
    }


    override fun onDestroy() {

    }

    /**
     * Shows content and then writes every text view from the record; each test is rendered
     * independently, so one missing test does not hide the others.
     */
    fun setResultSuccess(it: SportsRecord) {

        pageManager?.showContent()
        // Both value and score must be present; if either is null the pair shows none/untested.
        // For example, a bmiValue with a null bmiScore still shows untested.
        if (it.bmiValue != null && it.bmiScore != null) {
            context.findViewById<TextView>(R.id.tv_bmi_value).text = String.format(kgm, it.bmiValue)
            context.findViewById<TextView>(R.id.tv_bmi_score).text = String.format(score, it.bmiScore)
        } else {
            context.findViewById<TextView>(R.id.tv_bmi_value).text = none
            context.findViewById<TextView>(R.id.tv_bmi_score).text = untested
        }

        if (it.vitalCapacityValue != null && it.vitalCapacityScore != null) {
            context.findViewById<TextView>(R.id.tv_vital_capacity_value).text = String.format(ml, it.vitalCapacityValue)
            context.findViewById<TextView>(R.id.tv_vital_capacity_score).text = String.format(score, it.vitalCapacityScore)
        } else {
            context.findViewById<TextView>(R.id.tv_vital_capacity_value).text = none
            context.findViewById<TextView>(R.id.tv_vital_capacity_score).text = untested
        }

        if (it.standingJumpValue != null && it.standingJumpScore != null) {
            context.findViewById<TextView>(R.id.tv_standing_jump_value).text = String.format(cm, it.standingJumpValue)
            context.findViewById<TextView>(R.id.tv_standing_jump_score).text = String.format(score, it.standingJumpScore)
        } else {
            context.findViewById<TextView>(R.id.tv_standing_jump_value).text = none
            context.findViewById<TextView>(R.id.tv_standing_jump_score).text = untested
        }

        if (it.runFiftyValue != null && it.runFiftyScore != null) {
            context.findViewById<TextView>(R.id.tv_run_fifty_value).text = String.format(s, it.runFiftyValue)
            context.findViewById<TextView>(R.id.tv_run_fifty_score).text = String.format(score, it.runFiftyScore)
        } else {
            context.findViewById<TextView>(R.id.tv_run_fifty_value).text = none
            context.findViewById<TextView>(R.id.tv_run_fifty_score).text = untested
        }

        //1:男
        if (TextUtils.equals("1", UnirunApplication.instance().user?.gender)) {
            // Gender "1" shows the 1000 m run and pull-ups. Any other gender, including a null
            // user whose gender is null, falls into the else branch.
            context.findViewById<TextView>(R.id.tv_run).text = thousand
            if (it.runThousandValue != null && it.runThousandScore != null) {
                context.findViewById<TextView>(R.id.tv_run_thousand_value).text = String.format(s, it.runThousandValue)
                context.findViewById<TextView>(R.id.tv_run_thousand_score).text = String.format(score, it.runThousandScore)
            } else {
                context.findViewById<TextView>(R.id.tv_run_thousand_value).text = none
                context.findViewById<TextView>(R.id.tv_run_thousand_score).text = untested
            }
            context.findViewById<TextView>(R.id.tv_name).text = pullUps
            if (it.pullUpsValue != null && it.pullUpsScore != null) {
                context.findViewById<TextView>(R.id.tv_pull_ups_value).text = String.format(count, it.pullUpsValue)
                context.findViewById<TextView>(R.id.tv_pull_ups_score).text = String.format(score, it.pullUpsScore)
            } else {
                context.findViewById<TextView>(R.id.tv_pull_ups_value).text = none
                context.findViewById<TextView>(R.id.tv_pull_ups_score).text = untested
            }
        } else {
            // The female branch reuses the same tv_run_thousand_* and tv_pull_ups_* views for the
            // 800 m run and one-minute sit-ups. Only the tv_run and tv_name labels change, so
            // layout IDs don't match the event shown.
            context.findViewById<TextView>(R.id.tv_run).text = eightHundred
            if (it.runEightHundredValue != null && it.runEightHundredScore != null) {
                context.findViewById<TextView>(R.id.tv_run_thousand_value).text = String.format(s, it.runEightHundredValue)
                context.findViewById<TextView>(R.id.tv_run_thousand_score).text = String.format(score, it.runEightHundredScore)

            } else {
                context.findViewById<TextView>(R.id.tv_run_thousand_value).text = none
                context.findViewById<TextView>(R.id.tv_run_thousand_score).text = untested
            }
            context.findViewById<TextView>(R.id.tv_name).text = sitUp
            if (it.oneMinuteSitUpValue != null && it.oneMinuteSitUpScore != null) {
                context.findViewById<TextView>(R.id.tv_pull_ups_value).text = String.format(count, it.oneMinuteSitUpValue)
                context.findViewById<TextView>(R.id.tv_pull_ups_score).text = String.format(score, it.oneMinuteSitUpScore)

            } else {
                context.findViewById<TextView>(R.id.tv_pull_ups_value).text = none
                context.findViewById<TextView>(R.id.tv_pull_ups_score).text = untested
            }
        }

        if (it.sitAndReachValue != null && it.sitAndReachScore != null) {
            context.findViewById<TextView>(R.id.tv_sit_reach_value).text = String.format(cm, it.sitAndReachValue)
            context.findViewById<TextView>(R.id.tv_sit_reach_score).text = String.format(score, it.sitAndReachScore)

        } else {
            context.findViewById<TextView>(R.id.tv_sit_reach_value).text = none
            context.findViewById<TextView>(R.id.tv_sit_reach_score).text = untested
        }

        // Height and weight have no score field. The score view is set to untested only when the
        // value is null; when a value is present, tv_height_score is left as it was.
        if (it.height == null) {
            context.findViewById<TextView>(R.id.tv_height).text = none
            context.findViewById<TextView>(R.id.tv_height_score).text = untested
        } else {
            context.findViewById<TextView>(R.id.tv_height).text = String.format(cm, it.height)
        }

        // Same rule as height: tv_weight_score is written only in the null case.
        if (it.weight == null) {
            context.findViewById<TextView>(R.id.tv_weight).text = none
            context.findViewById<TextView>(R.id.tv_weight_score).text = untested

        } else {
            context.findViewById<TextView>(R.id.tv_weight).text = String.format(kg, it.weight)
        }

        // Builds the radar axes in a fixed order: five common events, then two gender-specific
        // ones, seven in all. A null score becomes 0.0, so a missing BMI score plots at the centre
        // instead of being dropped. Labels are literal strings, not resources.
        val list = ArrayList<RadarData>()
        list.add(RadarData("50米跑", it.runFiftyScore?.toDouble() ?: 0.0))
        list.add(RadarData("立定跳远", it.standingJumpScore?.toDouble() ?: 0.0))
        list.add(RadarData("肺活量", it.vitalCapacityScore?.toDouble() ?: 0.0))
        list.add(RadarData("BMI", it.bmiScore?.toDouble() ?: 0.0))
        list.add(RadarData("坐位体前屈", it.sitAndReachScore?.toDouble() ?: 0.0))
        // Repeats the gender test so the chart's last two axes match the events chosen for the
        // text views above.
        if (TextUtils.equals("1", UnirunApplication.instance().user?.gender)) {
            list.add(RadarData("引体向上", it.pullUpsScore?.toDouble() ?: 0.0))
            list.add(RadarData("1000米跑", it.runThousandScore?.toDouble() ?: 0.0))
        } else {
            list.add(RadarData("仰卧起坐", it.oneMinuteSitUpScore?.toDouble() ?: 0.0))
            list.add(RadarData("800米跑", it.runEightHundredScore?.toDouble() ?: 0.0))
        }
        // Assigning dataList hands the RadarView the whole new list for this result.
        context.findViewById<RadarView>(R.id.radarView).dataList = list
    }

    /**
     * The page manager's retry callback is the path out of this state, through onReallyRetry.
     */
    fun setResultError() {
        pageManager?.showError()
    }

    /**
     * From the empty state, a tap on the empty view reloads through onEmtptyViewClicked.
     */
    fun setResultNull() {
        pageManager?.showEmpty()
    }
}

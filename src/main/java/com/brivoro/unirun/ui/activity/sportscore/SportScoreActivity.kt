/*
 * Fetches the student's sports course scores from the user API and fills a layout that has one
 * block per semester and a year-total block. onCreate sets up a page manager whose retry and
 * empty-view callbacks both show loading and send the request again. A successful response is
 * stored in sportsScore, and getScore then reads it to decide which blocks, placeholders and texts
 * to show. Scores arrive as integers in hundredths of a point, and -1 marks an item with no score.
 * formatRes and getPass turn a score into two-decimal text and a grade label, while yearScore
 * merges two semesters into points for getYearPass.
 */
package com.brivoro.unirun.ui.activity.sportscore

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.brivoro.unirun.R
import com.brivoro.unirun.entities.SportsScoreStudentVO
import com.brivoro.unirun.entities.StudentSemesterSportsScoreShowVO
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.functions.Consumer

import org.jetbrains.anko.find

import java.text.DecimalFormat

/**
 * Every find call below looks up an id that must exist in the inflated view hierarchy; anko's find
 * casts the lookup result to a non-null type, so a missing id throws instead of returning null.
 */
@LayoutResAnnation(R.layout.activity_totalscore)
class SportScoreActivity : BaseActivity<SportScoreInterface.SportScorePresenter>() {
    /**
     * Null until onCreate assigns it, which is why the callbacks and the success consumer reach it
     * through ?. rather than assuming it exists.
     */
    var pageManager: MyPageManager? = null
    /**
     * The last successful response; it is replaced on every successful fetch and is the only input
     * getScore reads.
     */
    private var sportsScore: SportsScoreStudentVO? = null

    /**
     * The presenter holds no state of its own: its context is this activity and its onDestroy does
     * nothing, so there is nothing to release when the activity ends.
     */
    override fun setPresenter(): SportScoreInterface.SportScorePresenter {
        return object : SportScoreInterface.SportScorePresenter {
            override val context: RxAppCompatActivity get() {
                return this@SportScoreActivity
            }

            override fun onDestroy() {
            }
        }
    }

    /**
     * super.onCreate runs first, then the page manager is created, and only then is the first
     * request sent, so the callbacks already have a manager to call when a response arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listener's callbacks read the pageManager field rather than a local value, which
        // works because they can only fire after init has returned and the assignment has
        // finished.
        pageManager = MyPageManager.init(
            find(R.id.root_view),
            true,
            object : MyPageListener() {
                // The retry path shows loading before refetching; the first request in onCreate
                // does not call showLoading itself.
                override fun onReallyRetry() {
                    pageManager?.showLoading()
                    getStudentSportsScore()
                }

                // The base handler runs first, then the screen switches to loading and the same
                // request is sent again, so tapping the empty view behaves like a retry.
                override fun onEmtptyViewClicked(emptyView: View) {
                    super.onEmtptyViewClicked(emptyView)

                    pageManager?.showLoading()
                    getStudentSportsScore()
                }
            }
        )
        // Initial load; every later load comes from one of the two callbacks above.
        getStudentSportsScore()
    }

    /**
     * Each call sends a fresh request, and on success the response overwrites sportsScore before
     * any view is filled.
     */
    fun getStudentSportsScore() {
        // bindToLifecycle ends the request when the activity reaches the matching lifecycle event,
        // so a late response does not touch views that are gone. ResponseTransformer.handleResult
        // turns the response into SportsScoreStudentVO before the scheduler switch. Failures go to
        // StudentSportsScoreConsumer instead of this consumer.
        ApiClient.instance.userApi.getSportsScore()
            .compose(bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(object : Consumer<SportsScoreStudentVO> {
                // showContent runs before the list check, so the loading state ends even when the
                // response has nothing to show.
                override fun accept(sportsScoreStudentVO: SportsScoreStudentVO) {
                    pageManager?.showContent()
                    sportsScore = sportsScoreStudentVO
                    // isNullOrEmpty also covers a null response and a null list, so getScore only
                    // runs when at least one semester entry exists.
                    if (sportsScore?.list.isNullOrEmpty()) {
                        Toast.makeText(
                            this@SportScoreActivity,
                            "暂无体育课成绩信息",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        getScore()
                    }
                }

            }, StudentSportsScoreConsumer(this))
    }

    /**
     * The lint suppression covers the many TextView texts built by string concatenation below.
     */
    @SuppressLint("SetTextI18n")
    private fun getScore() {
        // Set only in the single-entry branch, from that entry's yearSemester; the two-entry
        // branch never reads it.
        var num: Int = 0
        // Returns before any view changes, so an empty list leaves the screen exactly as it was.
        if (sportsScore?.list.isNullOrEmpty()) {
            return
        }
        if ((sportsScore?.list?.size ?: 0) == 0) {//ll0(双) ll1(单) ll2(第二学期)
            find<LinearLayout>(R.id.ll0).visibility = View.GONE
            find<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
            find<LinearLayout>(R.id.ll2).visibility = View.GONE
        } else if ((sportsScore?.list?.size ?: 0) == 1) {//双/单
            find<LinearLayout>(R.id.ll0).visibility = View.GONE
            find<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
            // A null yearSemester becomes 0. A value ending in 2, such as 12, fills the
            // first-column views. Any other last digit, including the 0 from null, fills the
            // second-column views and shows ll2.
            num = sportsScore?.list?.get(0)?.yearSemester ?: 0
            var actionScore = sportsScore?.list?.get(0)?.actionScore
            var testScore = sportsScore?.list?.get(0)?.testScore
            var healthScore = sportsScore?.list?.get(0)?.healthScore
            var learnScore = sportsScore?.list?.get(0)?.learnScore
            var clubScore = sportsScore?.list?.get(0)?.clubScore
            var unirunScore = sportsScore?.list?.get(0)?.unirunScore
            var semesterScore = sportsScore?.list?.get(0)?.semesterScore
            // Only the six item scores are tested; semesterScore is ignored here, so an entry with
            // a semester total but all items at -1 still shows the no-score state.
            if (actionScore == -1 && testScore == -1 && healthScore == -1 && learnScore == -1 && clubScore == -1 && unirunScore == -1) {//都没成绩
                // First-column no-score state: ll2 is hidden, the no-score label replaces the
                // total and grade views, and each item line gets the placeholder text.
                if (num % 10 == 2) {//单
                    find<LinearLayout>(R.id.ll2).visibility = View.GONE
                    find<TextView>(R.id.tv_noscore_first).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_firstscore).visibility = View.GONE
                    find<TextView>(R.id.tv_firstpass).visibility = View.GONE

                    find<TextView>(R.id.tv_constitution_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_motion_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_outside_first).text = "暂无考核内容"

                } else {//双
                    // Second-column no-score state: ll2 is shown with its no-score label. The
                    // first-column views are not written in this branch, so they keep their
                    // earlier state.
                    find<LinearLayout>(R.id.ll2).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_noscore_second).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_secondscore).visibility = View.GONE
                    find<TextView>(R.id.tv_secondpass).visibility = View.GONE
                    find<TextView>(R.id.tv_constitution_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_motion_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_outside_second).text = "暂无考核内容"
                }
            } else {//有成绩，只存在第一学期or第二学期
                // At least one item has a score. Each line shows either "value分 | grade" or the
                // placeholder, so partly scored entries mix both.
                if (num % 10 == 2) {//单
                    find<LinearLayout>(R.id.ll2).visibility = View.GONE
                    find<TextView>(R.id.tv_noscore_first).visibility = View.GONE
                    find<TextView>(R.id.tv_firstscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_firstpass).visibility = View.VISIBLE

                    // A null score is not equal to -1, so it counts as present, becomes 0 through
                    // ?: 0, and is shown as 0.00 with the lowest grade. For example, testScore
                    // 8750 gives "87.50分 | " followed by the second grade label.
                    find<TextView>(R.id.tv_constitution_first).text =
                        if (testScore != -1) "${formatRes(testScore ?: 0)}分  |  ${getPass(testScore ?: 0)}"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_motion_first).text =
                        if (actionScore != -1) "${formatRes(actionScore ?: 0)}分  |  ${getPass(actionScore ?: 0)}"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_first).text =
                        if (healthScore != -1) "${formatRes(healthScore ?: 0)}分  |  ${getPass(healthScore ?: 0)}"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_first).text =
                        if (learnScore != -1) "${formatRes(learnScore ?: 0)}分  |  ${getPass(learnScore ?: 0)}"
                        else "暂无考核内容"
                    // Club and unirun share one line. When both exist, their sum is halved with
                    // integer division before formatting. For example, 8001 + 9000 = 17001, and
                    // 17001 / 2 = 8500, which is shown as "85.00".
                    find<TextView>(R.id.tv_outside_first).text =
                        if (clubScore != -1 && unirunScore != -1)
                            "${formatRes(((clubScore ?: 0) + (unirunScore ?: 0)) / 2)}分  |  ${
                                getPass(((clubScore ?: 0) + (unirunScore ?: 0)) / 2)
                            }"
                        else {
                            // When only one of the two exists, that one is shown alone. When both
                            // are -1, the line gets the placeholder.
                            if (clubScore != -1) "${formatRes(clubScore ?: 0)}分  |  ${getPass(clubScore ?: 0)}"
                            else {
                                if (unirunScore != -1)
                                    "${formatRes(unirunScore ?: 0)}分  |  ${getPass(unirunScore ?: 0)}"
                                else
                                    "暂无考核内容"
                            }
                        }

                    // The semester total comes straight from the response rather than from the
                    // items, and a null total is shown as 0.00 with the lowest grade.
                    find<TextView>(R.id.tv_firstscore).text = formatRes(semesterScore ?: 0)
                    find<TextView>(R.id.tv_firstpass).text = getPass(semesterScore ?: 0)
                } else {//双
                    // Mirror of the first-column branch for the other column. ll2 must be made
                    // visible here because the single-entry path may otherwise leave it hidden.
                    find<LinearLayout>(R.id.ll2).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_noscore_second).visibility = View.GONE
                    find<TextView>(R.id.tv_secondscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_secondpass).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_constitution_second).text =
                        if (testScore != -1) "${formatRes(testScore ?: 0)}分  |  ${getPass(testScore ?: 0)}"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_motion_second).text =
                        if (actionScore != -1) "${formatRes(actionScore ?: 0)}分  |  ${getPass(actionScore ?: 0)}"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_second).text =
                        if (healthScore != -1) "${formatRes(healthScore ?: 0)}分  |  ${getPass(healthScore ?: 0)}"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_second).text =
                        if (learnScore != -1) "${formatRes(learnScore ?: 0)}分  |  ${getPass(learnScore ?: 0)}"
                        else "暂无考核内容"
                    // Same club/unirun rule as the first column: integer average when both exist,
                    // otherwise whichever one exists, otherwise the placeholder.
                    find<TextView>(R.id.tv_outside_second).text =
                        if (clubScore != -1 && unirunScore != -1)
                            "${formatRes(((clubScore ?: 0) + (unirunScore ?: 0)) / 2)}分  |  ${
                                getPass(((clubScore ?: 0) + (unirunScore ?: 0)) / 2)
                            }"
                        else {
                            if (clubScore != -1) "${formatRes(clubScore ?: 0)}分  |  ${getPass(clubScore ?: 0)}"
                            else {
                                if (unirunScore != -1)
                                    "${formatRes(unirunScore ?: 0)}分  |  ${getPass(unirunScore ?: 0)}"
                                else
                                    "暂无考核内容"
                            }
                        }

                    // The total and grade views written here were just made visible, so they
                    // replace the no-score label.
                    find<TextView>(R.id.tv_secondscore).text = formatRes(semesterScore ?: 0)
                    find<TextView>(R.id.tv_secondpass).text = getPass(semesterScore ?: 0)
                }
            }
        } else {//双/双，双/单，单/单
            // Values are read through ?. chains, so a null entry gives null fields, and null
            // fields count as scored in the -1 checks below.
            var actionScoreFirst = sportsScore?.list?.get(0)?.actionScore
            var testScoreFirst = sportsScore?.list?.get(0)?.testScore
            var healthScoreFirst = sportsScore?.list?.get(0)?.healthScore
            var learnScoreFirst = sportsScore?.list?.get(0)?.learnScore
            var clubScoreFirst = sportsScore?.list?.get(0)?.clubScore
            var unirunScoreFirst = sportsScore?.list?.get(0)?.unirunScore
            var semesterScoreFirst = sportsScore?.list?.get(0)?.semesterScore

            // get(1) is in range because this branch only runs when the list has at least two
            // entries.
            var actionScoreSecond = sportsScore?.list?.get(1)?.actionScore
            var testScoreSecond = sportsScore?.list?.get(1)?.testScore
            var healthScoreSecond = sportsScore?.list?.get(1)?.healthScore
            var learnScoreSecond = sportsScore?.list?.get(1)?.learnScore
            var clubScoreSecond = sportsScore?.list?.get(1)?.clubScore
            var unirunScoreSecond = sportsScore?.list?.get(1)?.unirunScore
            var semesterScoreSecond = sportsScore?.list?.get(1)?.semesterScore

            // The whole entries are kept for yearScore, which needs the percent fields as well as
            // the scores.
            var firstSemester = sportsScore?.list?.get(0)
            var secondSemester = sportsScore?.list?.get(1)


            // Maps the four combinations to a case number: 1 when both entries have all six items
            // at -1, 2 when only the first is all -1, 3 when only the second is, and 4 when
            // neither is.
            var scoreCase = when (actionScoreFirst == -1 && testScoreFirst == -1 && healthScoreFirst == -1 && learnScoreFirst == -1 && clubScoreFirst == -1 && unirunScoreFirst == -1) {
                true -> when (actionScoreSecond == -1 && testScoreSecond == -1 && healthScoreSecond == -1 && learnScoreSecond == -1 && clubScoreSecond == -1 && unirunScoreSecond == -1) {
                    true -> 1
                    false -> 2
                }
                false -> when (actionScoreSecond == -1 && testScoreSecond == -1 && healthScoreSecond == -1 && learnScoreSecond == -1 && clubScoreSecond == -1 && unirunScoreSecond == -1) {
                    true -> 3
                    false -> 4
                }
            }
            // Each case sets ll0, ll1 and ll2 explicitly, so the result does not depend on what
            // the single-entry branch left behind.
            when (scoreCase) {
                // Neither semester has item scores, so ll0 is hidden and no year total is
                // computed. Both columns get the no-score label and placeholders.
                1 -> {
                    find<LinearLayout>(R.id.ll0).visibility = View.GONE
                    find<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                    find<LinearLayout>(R.id.ll2).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_noscore_first).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_firstscore).visibility = View.GONE
                    find<TextView>(R.id.tv_firstpass).visibility = View.GONE

                    find<TextView>(R.id.tv_constitution_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_motion_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_outside_first).text = "暂无考核内容"

                    find<TextView>(R.id.tv_noscore_second).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_secondscore).visibility = View.GONE
                    find<TextView>(R.id.tv_secondpass).visibility = View.GONE
                    find<TextView>(R.id.tv_constitution_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_motion_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_outside_second).text = "暂无考核内容"
                }
                // Only the second entry has scores. The first column shows the no-score state,
                // while ll0 still shows a year total built from both entries.
                2 -> {
                    find<LinearLayout>(R.id.ll0).visibility = View.VISIBLE
                    find<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                    find<LinearLayout>(R.id.ll2).visibility = View.VISIBLE

                    // The total and its grade replace the no-total label in all three cases that
                    // compute a year score.
                    find<TextView>(R.id.tv_totalnoscore).visibility = View.GONE
                    find<TextView>(R.id.tv_totalscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_totalpass).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_noscore_first).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_firstscore).visibility = View.GONE
                    find<TextView>(R.id.tv_firstpass).visibility = View.GONE

                    find<TextView>(R.id.tv_constitution_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_motion_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_first).text = "暂无考核内容"
                    find<TextView>(R.id.tv_outside_first).text = "暂无考核内容"

                    // The second column is filled from index 1 with the same per-item rules as the
                    // single-entry branch.
                    find<TextView>(R.id.tv_noscore_second).visibility = View.GONE
                    find<TextView>(R.id.tv_secondscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_secondpass).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_constitution_second).text =
                        if (testScoreSecond != -1) "${formatRes(testScoreSecond ?: 0)}分  |  ${getPass(
                            testScoreSecond ?: 0
                        )}"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_motion_second).text =
                        if (actionScoreSecond != -1) "${formatRes(actionScoreSecond ?: 0)}分  |  ${
                            getPass(actionScoreSecond ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_second).text =
                        if (healthScoreSecond != -1) "${formatRes(healthScoreSecond ?: 0)}分  |  ${
                            getPass(healthScoreSecond ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_second).text =
                        if (learnScoreSecond != -1) "${formatRes(learnScoreSecond ?: 0)}分  |  ${
                            getPass(learnScoreSecond ?: 0)
                        }"
                        else "暂无考核内容"
                    // The integer halving works on hundredths. For example, club 7000 and unirun
                    // 8001 give 15001 / 2 = 7500, shown as "75.00".
                    find<TextView>(R.id.tv_outside_second).text =
                        if (clubScoreSecond != -1 && unirunScoreSecond != -1)
                            "${formatRes(((clubScoreSecond ?: 0) + (unirunScoreSecond ?: 0)) / 2)}分  |  ${
                                getPass(((clubScoreSecond ?: 0) + (unirunScoreSecond ?: 0)) / 2)
                            }"
                        else {
                            if (clubScoreSecond != -1) "${formatRes(clubScoreSecond ?: 0)}分  |  ${
                                getPass(clubScoreSecond ?: 0)
                            }"
                            else {
                                if (unirunScoreSecond != -1)
                                    "${formatRes(unirunScoreSecond ?: 0)}分  |  ${
                                        getPass(unirunScoreSecond ?: 0)
                                    }"
                                else
                                    "暂无考核内容"
                            }
                        }

                    // A null semester total for index 1 is shown as 0.00 with the lowest grade
                    // label.
                    find<TextView>(R.id.tv_secondscore).text = formatRes(semesterScoreSecond ?: 0)
                    find<TextView>(R.id.tv_secondpass).text = getPass(semesterScoreSecond ?: 0)

                    // DecimalFormat built from a pattern uses the default locale's symbols, so the
                    // decimal separator can be a comma on some devices.
                    var pattern = DecimalFormat("0.00")
                    find<TextView>(R.id.tv_totalscore).text =
                        "${pattern.format(yearScore(firstSemester!!, secondSemester!!))}"
                    // yearScore is evaluated a second time for the grade. It returns points rather
                    // than hundredths, so the result goes to getYearPass and not getPass.
                    find<TextView>(R.id.tv_totalpass).text = "${getYearPass(yearScore(firstSemester, secondSemester))}"

                }
                // Only the first entry has scores. Its column is filled, the second column shows
                // the no-score state, and the year total still combines both entries.
                3 -> {
                    find<LinearLayout>(R.id.ll0).visibility = View.VISIBLE
                    find<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                    find<LinearLayout>(R.id.ll2).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_totalnoscore).visibility = View.GONE
                    find<TextView>(R.id.tv_totalscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_totalpass).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_noscore_first).visibility = View.GONE
                    find<TextView>(R.id.tv_firstscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_firstpass).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_constitution_first).text =
                        if (testScoreFirst != -1) "${formatRes(testScoreFirst ?: 0)}分  |  ${
                            getPass(testScoreFirst ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_motion_first).text =
                        if (actionScoreFirst != -1) "${formatRes(actionScoreFirst ?: 0)}分  |  ${
                            getPass(actionScoreFirst ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_first).text =
                        if (healthScoreFirst != -1) "${formatRes(healthScoreFirst ?: 0)}分  |  ${
                            getPass(healthScoreFirst ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_first).text =
                        if (learnScoreFirst != -1) "${formatRes(learnScoreFirst ?: 0)}分  |  ${
                            getPass(learnScoreFirst ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_outside_first).text =
                        if (clubScoreFirst != -1 && unirunScoreFirst != -1)
                            "${formatRes(((clubScoreFirst ?: 0) + (unirunScoreFirst ?: 0)) / 2)}分  |  ${
                                getPass(((clubScoreFirst ?: 0) + (unirunScoreFirst ?: 0)) / 2)
                            }"
                        else {
                            if (clubScoreFirst != -1) "${formatRes(clubScoreFirst ?: 0)}分  |  ${
                                getPass(clubScoreFirst ?: 0)
                            }"
                            else {
                                if (unirunScoreFirst != -1)
                                    "${formatRes(unirunScoreFirst ?: 0)}分  |  ${
                                        getPass(unirunScoreFirst ?: 0)
                                    }"
                                else
                                    "暂无考核内容"
                            }
                        }

                    find<TextView>(R.id.tv_firstscore).text = formatRes(semesterScoreFirst ?: 0)
                    find<TextView>(R.id.tv_firstpass).text = getPass(semesterScoreFirst ?: 0)

                    // The second-column views are reset to the no-score state here so that they do
                    // not show values that might remain from an earlier render.
                    find<TextView>(R.id.tv_noscore_second).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_secondscore).visibility = View.GONE
                    find<TextView>(R.id.tv_secondpass).visibility = View.GONE
                    find<TextView>(R.id.tv_constitution_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_motion_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_second).text = "暂无考核内容"
                    find<TextView>(R.id.tv_outside_second).text = "暂无考核内容"

                    // Here the second entry's items are all -1, so each item in yearScore uses the
                    // first entry's score and the first entry's percent.
                    var pattern = DecimalFormat("0.00")
                    find<TextView>(R.id.tv_totalscore).text =
                        "${pattern.format(yearScore(firstSemester!!, secondSemester!!))}"
                    find<TextView>(R.id.tv_totalpass).text = "${getYearPass(yearScore(firstSemester, secondSemester))}"

                }
                // Both entries have at least one scored item, so both columns and the year total
                // are filled.
                4 -> {
                    find<LinearLayout>(R.id.ll0).visibility = View.VISIBLE
                    find<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
                    find<LinearLayout>(R.id.ll2).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_totalnoscore).visibility = View.GONE
                    find<TextView>(R.id.tv_totalscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_totalpass).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_noscore_first).visibility = View.GONE
                    find<TextView>(R.id.tv_firstscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_firstpass).visibility = View.VISIBLE

                    find<TextView>(R.id.tv_constitution_first).text =
                        if (testScoreFirst != -1) "${formatRes(testScoreFirst ?: 0)}分  |  ${
                            getPass(testScoreFirst ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_motion_first).text =
                        if (actionScoreFirst != -1) "${formatRes(actionScoreFirst ?: 0)}分  |  ${
                            getPass(actionScoreFirst ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_first).text =
                        if (healthScoreFirst != -1) "${formatRes(healthScoreFirst ?: 0)}分  |  ${
                            getPass(healthScoreFirst ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_first).text =
                        if (learnScoreFirst != -1) "${formatRes(learnScoreFirst ?: 0)}分  |  ${
                            getPass(learnScoreFirst ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_outside_first).text =
                        if (clubScoreFirst != -1 && unirunScoreFirst != -1)
                            "${formatRes(((clubScoreFirst ?: 0) + (unirunScoreFirst ?: 0)) / 2)}分  |  ${
                                getPass(((clubScoreFirst ?: 0) + (unirunScoreFirst ?: 0)) / 2)
                            }"
                        else {
                            if (clubScoreFirst != -1) "${formatRes(clubScoreFirst ?: 0)}分  |  ${
                                getPass(clubScoreFirst ?: 0)
                            }"
                            else {
                                if (unirunScoreFirst != -1)
                                    "${formatRes(unirunScoreFirst ?: 0)}分  |  ${
                                        getPass(unirunScoreFirst ?: 0)
                                    }"
                                else
                                    "暂无考核内容"
                            }
                        }

                    // The first column's total and grade come from index 0's semesterScore,
                    // independent of the year total below.
                    find<TextView>(R.id.tv_firstscore).text = formatRes(semesterScoreFirst ?: 0)
                    find<TextView>(R.id.tv_firstpass).text = getPass(semesterScoreFirst ?: 0)

                    find<TextView>(R.id.tv_noscore_second).visibility = View.GONE
                    find<TextView>(R.id.tv_secondscore).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_secondpass).visibility = View.VISIBLE
                    find<TextView>(R.id.tv_constitution_second).text =
                        if (testScoreSecond != -1) "${formatRes(testScoreSecond ?: 0)}分  |  ${
                            getPass(testScoreSecond ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_motion_second).text =
                        if (actionScoreSecond != -1) "${formatRes(actionScoreSecond ?: 0)}分  |  ${
                            getPass(actionScoreSecond ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_healthknowledge_second).text =
                        if (healthScoreSecond != -1) "${formatRes(healthScoreSecond ?: 0)}分  |  ${
                            getPass(healthScoreSecond ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_classroomperformance_second).text =
                        if (learnScoreSecond != -1) "${formatRes(learnScoreSecond ?: 0)}分  |  ${
                            getPass(learnScoreSecond ?: 0)
                        }"
                        else "暂无考核内容"
                    find<TextView>(R.id.tv_outside_second).text =
                        if (clubScoreSecond != -1 && unirunScoreSecond != -1)
                            "${formatRes(((clubScoreSecond ?: 0) + (unirunScoreSecond ?: 0)) / 2)}分  |  ${
                                getPass(((clubScoreSecond ?: 0) + (unirunScoreSecond ?: 0)) / 2)
                            }"
                        else {
                            if (clubScoreSecond != -1) "${formatRes(clubScoreSecond ?: 0)}分  |  ${
                                getPass(clubScoreSecond ?: 0)
                            }"
                            else {
                                if (unirunScoreSecond != -1)
                                    "${formatRes(unirunScoreSecond ?: 0)}分  |  ${
                                        getPass(unirunScoreSecond ?: 0)
                                    }"
                                else
                                    "暂无考核内容"
                            }
                        }

                    find<TextView>(R.id.tv_secondscore).text = formatRes(semesterScoreSecond ?: 0)
                    find<TextView>(R.id.tv_secondpass).text = getPass(semesterScoreSecond ?: 0)

                    // Items scored in both entries are averaged and weighted by the first entry's
                    // percent. Items scored in only one entry use that entry's own percent.
                    var pattern = DecimalFormat("0.00")
                    find<TextView>(R.id.tv_totalscore).text =
                        "${pattern.format(yearScore(firstSemester!!, secondSemester!!))}"
                    find<TextView>(R.id.tv_totalpass).text = "${getYearPass(yearScore(firstSemester, secondSemester))}"
                }
            }
        }
    }

    /**
     * Converts hundredths to two-decimal text. For example, 8750 gives "87.50" and 0 gives "0.00".
     * Callers check for -1 before calling, so -1 never reaches this method.
     */
    private fun formatRes(num: Int): String {
        val decimalFormat = DecimalFormat("0.00")
        return decimalFormat.format(num / 100F)
    }

    /**
     * Combines two semesters into one year total in points (0–100 scale, not hundredths), so the
     * result goes to getYearPass rather than getPass. For each of the six items, if both semesters
     * have a score, their average is weighted by score1's percent and score2's percent is ignored.
     * If only one semester has the item, that semester's score is weighted by its own percent; an
     * item neither has adds 0. For example, test 8000 and 9000 with testPercent 20 give
     * (80 + 90) / 2 × 0.20 = 17.0.
     */
    private fun yearScore(
        score1: StudentSemesterSportsScoreShowVO,
        score2: StudentSemesterSportsScoreShowVO
    ): Float {
        // Each of the six values is assigned on every path below, so the final sum always adds six
        // floats.
        var testWeighted: Float? = null
        var actionWeighted: Float? = null
        var healthWeighted: Float? = null
        var learnWeighted: Float? = null
        var clubWeighted: Float? = null
        var unirunWeighted: Float? = null

        // Scores are divided by 100 before averaging, so the average is in points. The percent is
        // divided by 100 as well and becomes a fraction.
        if (score1.testScore != -1 && score2.testScore != -1) {//都有成绩
            testWeighted =
                (((score1.testScore ?: 0) / 100F + (score2.testScore ?: 0) / 100F) / 2) * ((score1.testPercent
                    ?: 0) / 100F)
        } else {
            // If only score2 has the item, for example score2.testScore 7000 with testPercent 25,
            // the result is 70 × 0.25 = 17.5. If both are -1, the item adds 0.
            testWeighted = if (score1.testScore != -1) {//其中一个成绩为-1
                (score1.testScore ?: 0) / 100F * ((score1.testPercent ?: 0) / 100F)
            } else if (score2.testScore != -1) {
                (score2.testScore ?: 0) / 100F * ((score2.testPercent ?: 0) / 100F)
            } else 0F
        }

        // Same rule for the action item. For example, 6000 and 8000 with an actionPercent of 10 on
        // score1 give (60 + 80) / 2 × 0.10 = 7.0.
        if (score1.actionScore != -1 && score2.actionScore != -1) {//都有成绩
            actionWeighted =
                (((score1.actionScore ?: 0) / 100F + (score2.actionScore ?: 0) / 100F) / 2) * ((score1.actionPercent
                    ?: 0) / 100F)
        } else {
            actionWeighted = if (score1.actionScore != -1) {//其中一个成绩为-1
                (score1.actionScore ?: 0) / 100F * ((score1.actionPercent ?: 0) / 100F)
            } else if (score2.actionScore != -1) {
                (score2.actionScore ?: 0) / 100F * ((score2.actionPercent ?: 0) / 100F)
            } else 0F
        }

        // A null health score counts as present because null is not -1, and it contributes 0 to
        // the average. For example, null and 9000 with 20 percent give (0 + 90) / 2 × 0.20 = 9.0.
        if (score1.healthScore != -1 && score2.healthScore != -1) {//都有成绩
            healthWeighted =
                (((score1.healthScore ?: 0) / 100F + (score2.healthScore ?: 0) / 100F) / 2) * ((score1.healthPercent
                    ?: 0) / 100F)
        } else {
            healthWeighted = if (score1.healthScore != -1) {//其中一个成绩为-1
                (score1.healthScore ?: 0) / 100F * ((score1.healthPercent ?: 0) / 100F)
            } else if (score2.healthScore != -1) {
                (score2.healthScore ?: 0) / 100F * ((score2.healthPercent ?: 0) / 100F)
            } else 0F
        }

        // When only score1 has a learn score, score2's learnPercent is never read, even if it
        // differs from score1's.
        if (score1.learnScore != -1 && score2.learnScore != -1) {//都有成绩
            learnWeighted =
                (((score1.learnScore ?: 0) / 100F + (score2.learnScore ?: 0) / 100F) / 2) * ((score1.learnPercent
                    ?: 0) / 100F)
        } else {
            learnWeighted = if (score1.learnScore != -1) {//其中一个成绩为-1
                (score1.learnScore ?: 0) / 100F * ((score1.learnPercent ?: 0) / 100F)
            } else if (score2.learnScore != -1) {
                (score2.learnScore ?: 0) / 100F * ((score2.learnPercent ?: 0) / 100F)
            } else 0F
        }

        // Club is weighted on its own here, while the on-screen line merges club with unirun into
        // one halved value.
        if (score1.clubScore != -1 && score2.clubScore != -1) {//都有成绩
            clubWeighted =
                (((score1.clubScore ?: 0) / 100F + (score2.clubScore ?: 0) / 100F)/2) * ((score1.clubPercent
                    ?: 0) / 100F)
        } else {
            clubWeighted = if (score1.clubScore != -1) {//其中一个成绩为-1
                (score1.clubScore ?: 0) / 100F * ((score1.clubPercent ?: 0) / 100F)
            } else if (score2.clubScore != -1) {
                (score2.clubScore ?: 0) / 100F * ((score2.clubPercent ?: 0) / 100F)
            } else 0F
        }

        // Unirun has its own percent in this sum, separate from clubPercent, so the two items
        // together weigh clubPercent plus unirunPercent.
        if (score1.unirunScore != -1 && score2.unirunScore != -1) {//都有成绩
            unirunWeighted =
                (((score1.unirunScore ?: 0) / 100F + (score2.unirunScore ?: 0) / 100F) / 2) * ((score1.unirunPercent
                    ?: 0) / 100F)
        } else {
            unirunWeighted = if (score1.unirunScore != -1) {//其中一个成绩为-1
                (score1.unirunScore ?: 0) / 100F * ((score1.unirunPercent ?: 0) / 100F)
            } else if (score2.unirunScore != -1) {
                (score2.unirunScore ?: 0) / 100F * ((score2.unirunPercent ?: 0) / 100F)
            } else 0F
        }

        // The total stays on a 0–100 scale only when the percents used add up to 100. For example,
        // all six items at 80 with percents 20, 20, 20, 20, 10 and 10 sum to 80.
        return testWeighted + actionWeighted + healthWeighted + learnWeighted + clubWeighted + unirunWeighted
    }
    /**
     * Takes hundredths and compares points against cutoffs at 90, 80 and 60, returning four labels
     * from highest to lowest. For example, 8999 gives 89.99, which falls in the second label, and
     * 5999 gives the lowest.
     */
    private fun getPass(num: Int): String {
        var score: Float = num / 100F
        if (score >= 90) {
            return "优秀"
        } else if (score >= 80) {
            return "良好"
        } else if (score >= 60) {
            return "及格"
        } else {
            return "不及格"
        }
    }
    /**
     * Uses the same cutoffs on a value that is already in points. It compares the unrounded float,
     * so 79.996 gets the third label even though the two-decimal text shows 80.00.
     */
    private fun getYearPass(num: Float): String {
        if (num >= 90) {
            return "优秀"
        } else if (num >= 80) {
            return "良好"
        } else if (num >= 60) {
            return "及格"
        } else {
            return "不及格"
        }
    }
}

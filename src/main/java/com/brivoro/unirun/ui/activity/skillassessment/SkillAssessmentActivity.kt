/*
 * Shows a student's exam results on one screen. It fetches the exam list, splits it into action
 * tests and theory tests shown in two lists, and computes a weighted overall score and a status
 * label. onCreate binds both adapters to their backing lists and sets up a page manager that
 * switches between loading, content, empty and error states, then starts the first fetch. Every
 * fetch, whether first, retry or empty-view tap, goes through getStudentExam, which rebuilds both
 * lists and score sums in place and then refreshes the adapters and text views.
 */
package com.brivoro.unirun.ui.activity.skillassessment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.brivoro.unirun.R
import com.brivoro.unirun.entities.ExamList
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.adapters.ExamAdapter
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_skill_assessment.*

import java.text.DecimalFormat
import java.util.ArrayList

@LayoutResAnnation(R.layout.activity_skill_assessment)
class SkillAssessmentActivity : BaseActivity<SkillAssessmentInterface.SkillAssessmentPresenter>() {

    /**
     * Supplies a presenter whose context is this activity; its onDestroy does no cleanup.
     */
    override fun setPresenter(): SkillAssessmentInterface.SkillAssessmentPresenter {
        return object : SkillAssessmentInterface.SkillAssessmentPresenter {
            override val context: RxAppCompatActivity get() {
                return this@SkillAssessmentActivity
            }

            override fun onDestroy() {

            }


        }
    }

    /**
     * Sums of the theory and action test scores from the latest fetch, where a null score adds 0;
     * both are reset at the start of each result.
     */
    private var theoryScore = 0
    private var actionScore = 0

    private var pageManager: MyPageManager? = null

    private var theoryExamAdapter: ExamAdapter? = null
    /**
     * theoryExams and recycler_view hold the theory tests (type "2"); actionExams and
     * recycler_view2 hold the action tests (type "1").
     */
    private val theoryExams: MutableList<ExamList> = ArrayList()
    private var actionExamAdapter: ExamAdapter? = null
    private val actionExams: MutableList<ExamList> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapters are built on the list fields that getStudentExam later clears and refills
        // in place before calling notifyDataSetChanged.
        theoryExamAdapter = ExamAdapter(theoryExams)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = theoryExamAdapter
        recycler_view.isNestedScrollingEnabled = false

        actionExamAdapter = ExamAdapter(actionExams)
        recycler_view2.layoutManager = LinearLayoutManager(this)
        recycler_view2.adapter = actionExamAdapter
        recycler_view2.isNestedScrollingEnabled = false

        pageManager = MyPageManager.init(root_view, true, object : MyPageListener() {
            override fun onReallyRetry() {
                // Retry shows the loading state before refetching; an empty-view tap refetches
                // without it.
                pageManager?.showLoading()
                getStudentExam()
            }

            override fun onEmtptyViewClicked(emptyView: View) {
                super.onEmtptyViewClicked(emptyView)
                getStudentExam()
            }
        })
        getStudentExam()
    }

    private fun getStudentExam() {
        // Results reach the first consumer after the lifecycle, response-unwrapping and scheduler
        // transformers; failures go to ResponseExceptionHandler, whose second and third callbacks
        // show the error and empty pages.
        ApiClient.instance.userApi.getStudentExam()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer { list ->
                    if (list.isEmpty()) {
                        pageManager?.showEmpty()
                    } else
                        pageManager?.showContent()

                    // Clearing first keeps a refetch from appending to the previous lists and sums.
                    theoryExams.clear()
                    actionExams.clear()
                    theoryScore = 0
                    actionScore = 0

                    // Type "1" is the action (skill) test, type "2" the theory test
                    for (exam in list) {
                        // Exams of any other type land in neither list and count toward no score.
                        if ("1" == exam.classTestType) {
                            actionExams.add(exam)
                            actionScore += if (exam.score == null) 0 else exam.score!!
                        }

                        if ("2" == exam.classTestType) {
                            theoryExams.add(exam)
                            theoryScore += if (exam.score == null) 0 else exam.score!!
                        }
                    }
                    theoryExamAdapter?.notifyDataSetChanged()
                    actionExamAdapter?.notifyDataSetChanged()

                    // Weighted average of both test types by their configured percentages
                    var score = 0f

                    // Each part is its percent / 100 times the mean score of that type, and a type
                    // with no exams is left out, which also avoids dividing by a zero size.
                    // Example: action percent 60 with scores 80 and 90 gives 0.6 × 170 / 2 = 51,
                    // theory percent 40 with one score of 70 gives 28, total 79. Both percentages
                    // are read only from the first exam.
                    if (theoryExams.isEmpty() && actionExams.isEmpty()) {
                        score = 0f
                    } else if (theoryExams.isEmpty()) {
                        score = (if (list[0].sportsClassActionPercent == null) 0 else list[0].sportsClassActionPercent!!) / 100f * actionScore / actionExams.size
                    } else if (actionExams.isEmpty()) {
                        score = (if (list[0].sportsClassTheoryPercent == null) 0 else list[0].sportsClassTheoryPercent!!) / 100f * theoryScore / theoryExams.size
                    } else {
                        val actionPart = (if (list[0].sportsClassActionPercent == null) 0 else list[0].sportsClassActionPercent!!) / 100f * actionScore / actionExams.size
                        val theoryPart = (if (list[0].sportsClassTheoryPercent == null) 0 else list[0].sportsClassTheoryPercent!!) / 100f * theoryScore / theoryExams.size
                        score = actionPart + theoryPart
                    }

                    // Picks one of four status labels at thresholds 90, 80 and 60, so the example
                    // total of 79 falls in the 60 band.
                    if (score >= 90f) {
                        tv_status.text = "优秀"
                    } else if (score >= 80f) {
                        tv_status.text = "良好"
                    } else if (score >= 60f) {
                        tv_status.text = "及格"
                    } else {
                        tv_status.text = "不及格"
                    }

                    // Shows a section's placeholder text when that type has no exams.
                    if (theoryExams.isEmpty()) {
                        tv_null.visibility = View.VISIBLE
                    }
                    if (actionExams.isEmpty()) {
                        tv_null2.visibility = View.VISIBLE
                    }

                    // Formatted with two decimals, so 79 shows as 79.00.
                    tv_score.text = DecimalFormat("0.00").format(score.toDouble())
                    // Student details come from the first exam, so an empty list stops here, after
                    // score and status are set from a zero score.
                    if (list.isEmpty()) return@Consumer
                    tv_student_name.text = list[0].studentName
                    tv_student.text = "学籍号:" + list[0].registeCode
                    tv_university.text = list[0].schoolName
                    tv_class.text = list[0].sportsClassName
                    // A missing percentage is shown as 0, the same value the score calculation
                    // uses.
                    tv_action_percent.text = "运动技能 [" + (if (list[0].sportsClassActionPercent == null) 0 else list[0].sportsClassActionPercent) + "%]"
                    tv_theory_percent.text = "健康知识 [" + (if (list[0].sportsClassTheoryPercent == null) 0 else list[0].sportsClassTheoryPercent) + "%]"
                }, Consumer { throwable ->
            ResponseExceptionHandler.handle(this@SkillAssessmentActivity, throwable, true,
                    {},
                    { pageManager?.showError() },
                    { pageManager?.showEmpty() })
        })
    }
}

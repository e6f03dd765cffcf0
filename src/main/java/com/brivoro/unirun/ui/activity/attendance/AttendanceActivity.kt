/*
 * Shows a student's sports attendance for the current semester: deduction history, scores,
 * per-reason counts, a class-schedule popup and a popup of deduction rules. Two independent
 * requests feed it. getSemesterDetail rebuilds the shared deduction list, stores semester and
 * fills the score views through initView. getStudentSportsClassPlan stores sportsClass, which the
 * schedule button's guard and curriculumPopupWindow read. Scores arrive as integers and are
 * divided by 100 before formatting, and each amount falls back to 0 when absent.
 */
package com.brivoro.unirun.ui.activity.attendance

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import cn.levey.bannerlib.base.RxBannerUtil

import com.brivoro.unirun.R
import com.brivoro.unirun.entities.Deduction
import com.brivoro.unirun.entities.Semester
import com.brivoro.unirun.entities.SportsClass
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.adapters.ClassScheduleAdapter
import com.brivoro.unirun.ui.adapters.DeductionRecordAdapter
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import kotlinx.android.synthetic.main.activity_attendance.*

import java.text.DecimalFormat

/**
 * The synthetic view references used below, such as recycler_view, tv_score and root_view, come
 * from the activity_attendance layout imported above.
 */
@LayoutResAnnation(R.layout.activity_attendance)
class AttendanceActivity : BaseActivity<AttendanceInterface.AttendancePresenter>() {

    /**
     * The presenter only exposes this activity as its context and its onDestroy is empty, so all
     * loading and view work stays in the activity.
     */
    override fun setPresenter(): AttendanceInterface.AttendancePresenter =
            object : AttendanceInterface.AttendancePresenter {
                override val context: RxAppCompatActivity get() = this@AttendanceActivity

                override fun onDestroy() {

                }
            }

    private var deductionAdapter: DeductionRecordAdapter? = null

    /**
     * This list instance is handed to the adapter once in onCreate, and getSemesterDetail refills
     * it in place (clear, then add) before notifyDataSetChanged.
     */
    private var deduction = mutableListOf<Deduction>()
    /**
     * Null until the first semester response succeeds; deductionPopupWindow then shows every rule
     * amount as 0.00.
     */
    private var semester: Semester? = null
    /**
     * Null until the class plan arrives; safe calls on null give null, which isNullOrEmpty treats
     * as having no schedule.
     */
    private var sportsClass: SportsClass? = null
    var pageManager: MyPageManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deductionAdapter = DeductionRecordAdapter(deduction)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = deductionAdapter
        recycler_view.isNestedScrollingEnabled = false

        tv_curriculum.setOnClickListener {
            // The toast appears only when both the single and double lists are null or empty,
            // including when sportsClass itself is still null, so the popup always has at least
            // one list to show.
            if (sportsClass?.singleClass.isNullOrEmpty() && sportsClass?.doubleClass.isNullOrEmpty())
                Toast.makeText(this, "暂无课表!", Toast.LENGTH_SHORT).show()
            else
                curriculumPopupWindow()
        }

        iv_question.setOnClickListener { deductionPopupWindow() }

        // onReallyRetry shows the loading state before reloading both requests, while a click on
        // the empty view reloads them without changing the page state first.
        pageManager = MyPageManager.init(root_view, true, object : MyPageListener() {
            override fun onReallyRetry() {
                pageManager?.showLoading()
                getSemesterDetail()
                getStudentSportsClassPlan()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                getSemesterDetail()
                getStudentSportsClassPlan()
            }
        })

        // Both requests start together with no ordering between them, and whichever succeeds first
        // switches the page to content.
        getSemesterDetail()
        getStudentSportsClassPlan()

    }

    @SuppressLint("SetTextI18n")
    fun getSemesterDetail() {
        // Each call is bound to the activity lifecycle and passed through the project's result and
        // scheduler transformers before subscribing.
        ApiClient.instance.userApi
                .getSemesterDetail()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    pageManager?.showContent()
                    // If hisList is null, the old deduction rows are neither cleared nor
                    // re-notified and stay on screen.
                    it.hisList?.let {
                        deduction.clear()
                        // Each history entry yields up to eight rows, one per non-null, non-zero
                        // score, in this fixed order; for example truancyScore 200 and lateScore
                        // 50 on one classDay give a 旷课 row and then a 迟到 row for that day.
                        it.forEach {
                            if (it.truancyScore != null && it.truancyScore != 0)
                                deduction.add(Deduction(it.classDay, "旷课 ", it.truancyScore!!))
                            if (it.sickScore != null && it.sickScore != 0)
                                deduction.add(Deduction(it.classDay, "病假 ", it.sickScore!!))
                            if (it.thingScore != null && it.thingScore != 0)
                                deduction.add(Deduction(it.classDay, "事假 ", it.thingScore!!))
                            if (it.lateScore != null && it.lateScore != 0)
                                deduction.add(Deduction(it.classDay, "迟到 ", it.lateScore!!))
                            if (it.earlyScore != null && it.earlyScore != 0)
                                deduction.add(Deduction(it.classDay, "早退 ", it.earlyScore!!))
                            if (it.notSeriousScore != null && it.notSeriousScore != 0)
                                deduction.add(Deduction(it.classDay, "不认真 ", it.notSeriousScore!!))
                            if (it.violateDisciplineScore != null && it.violateDisciplineScore != 0)
                                deduction.add(Deduction(it.classDay, "违反纪律 ", it.violateDisciplineScore!!))
                            if (it.notAccordClothingScore != null && it.notAccordClothingScore != 0)
                                deduction.add(Deduction(it.classDay, "运动着装不符 ", it.notAccordClothingScore!!))
                        }
                        deductionAdapter?.notifyDataSetChanged()
                    }
                    // The same object is kept for the rule popup; initView may overwrite its
                    // surplusScore before that popup reads it.
                    semester = it
                    initView(it)

                }, {
                    // The first callback does nothing, the second switches the page to its error
                    // state and the third to its empty state.
                    ResponseExceptionHandler.handle(this, it, true, {}, {
                        pageManager?.showError()
                    }, {
                        pageManager?.showEmpty()
                    })
                })
    }

    fun getStudentSportsClassPlan() {
        ApiClient.instance.userApi
                .getStudentSportsClassPlan()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    // This also shows content, so the page can leave the loading state even while
                    // the semester request has failed.
                    pageManager?.showContent()
                    sportsClass = it
                }, {
                    // No page callbacks are passed here, so a failed plan request leaves the page
                    // state as it was and only sportsClass stays unset.
                    ResponseExceptionHandler.handle(this, it)
                })
    }

    /**
     * 初始化页面
     */
    @SuppressLint("SetTextI18n")
    private fun initView(it: Semester) {
        tv_semester.text = it.semesterName
        // Elvis binds tighter than the comparison, so this reads (surplusScore ?: 0) < 0; a
        // negative surplus is written back to the object as 0.
        if (it.surplusScore ?: 0 < 0)
            it.surplusScore = 0
        // Three cases: no deduction sets only tv_score and tv_remain; a deduction with zero
        // surplus sets tv_score and tv_deduct_his; otherwise all three are set. For example
        // deductionScore 150 and surplusScore 850 give "已扣1.50分 剩余8.50分", tv_deduct_his "1.5" and
        // tv_remain "8.5".
        if ((it.deductionScore ?: 0).toFloat() / 100 == 0f) {
            tv_score.text = "已扣0分 剩余" + DecimalFormat("0.00").format((it.surplusScore
                    ?: 0).toFloat() / 100) + '分'
            tv_remain.text = DecimalFormat("0.0").format((it.surplusScore
                    ?: 0).toFloat() / 100)
        } else {
            if ((it.surplusScore ?: 0).toFloat() / 100 == 0f) {
                tv_score.text = "已扣" + DecimalFormat("0.00").format((it.deductionScore
                        ?: 0).toFloat() / 100) + "分 剩余0分"
                tv_deduct_his.text = DecimalFormat("0.0").format((it.deductionScore
                        ?: 0).toFloat() / 100)
            } else {
                tv_score.text = "已扣" + DecimalFormat("0.00").format((it.deductionScore
                        ?: 0).toFloat() / 100) + "分 剩余" +
                        DecimalFormat("0.00").format((it.surplusScore
                                ?: 0).toFloat() / 100) + '分'
                tv_deduct_his.text = DecimalFormat("0.0").format((it.deductionScore
                        ?: 0).toFloat() / 100)
                tv_remain.text = DecimalFormat("0.0").format((it.surplusScore
                        ?: 0).toFloat() / 100)
            }
        }
        // A null count displays as 0次.
        tv_absentee.text = (it.truancyCount ?: 0).toString() + '次'
        tv_sick_leave.text = (it.sickCount ?: 0).toString() + '次'
        tv_leave.text = (it.thingCount ?: 0).toString() + '次'
        tv_be_late.text = (it.lateCount ?: 0).toString() + '次'
        tv_leave_early.text = (it.earlyCount ?: 0).toString() + '次'
        tv_not_serious.text = (it.notSeriousCount ?: 0).toString() + '次'
        tv_violated_discipline.text = (it.violateDisciplineCount ?: 0).toString() + '次'
        tv_fancy_dress.text = (it.notAccordClothing ?: 0).toString() + '次'
        // dayScore is shown with one decimal, so 250 becomes "2.5".
        tv_deduct_today.text = DecimalFormat("0.0").format((it.dayScore ?: 0).toFloat() / 100)
    }

    /**
     * 显示课表
     */
    @SuppressLint("SetTextI18n")
    private fun curriculumPopupWindow() {
        val view = layoutInflater.inflate(R.layout.popupwindow_curriculum, null)
        // The drop-down is shifted 100dp to the left of tv_curriculum.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.showAsDropDown(tv_curriculum, RxBannerUtil.dp2px(-100), 0)
        val noSingleClass = sportsClass?.singleClass.isNullOrEmpty()
        val noDoubleClass = sportsClass?.doubleClass.isNullOrEmpty()
        // With singleStatus "1", the headers of whichever list is empty are hidden and only the
        // non-empty lists get adapters; when both lists are present, both recycler views are
        // filled.
        if (sportsClass?.singleStatus == "1") {
            if (noSingleClass && !noDoubleClass) {
                view.findViewById<TextView>(R.id.tv_week1).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_class_time1).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.recycler_double_class_time).layoutManager = LinearLayoutManager(this)
                view.findViewById<RecyclerView>(R.id.recycler_double_class_time).adapter = ClassScheduleAdapter(sportsClass?.doubleClass)
            } else if (!noSingleClass && noDoubleClass) {
                view.findViewById<TextView>(R.id.tv_week2).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_class_time2).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.recycler_single_class_time).layoutManager = LinearLayoutManager(this)
                view.findViewById<RecyclerView>(R.id.recycler_single_class_time).adapter = ClassScheduleAdapter(sportsClass?.singleClass)
            } else {
                view.findViewById<RecyclerView>(R.id.recycler_single_class_time).layoutManager = LinearLayoutManager(this)
                view.findViewById<RecyclerView>(R.id.recycler_single_class_time).adapter = ClassScheduleAdapter(sportsClass?.singleClass)
                view.findViewById<RecyclerView>(R.id.recycler_double_class_time).layoutManager = LinearLayoutManager(this)
                view.findViewById<RecyclerView>(R.id.recycler_double_class_time).adapter = ClassScheduleAdapter(sportsClass?.doubleClass)
            }
        }
        // With singleStatus "2", only the single-class list is filled and both week headers and
        // the second time label are hidden. Any other status leaves both lists without adapters,
        // and only the teacher line is set.
        if (sportsClass?.singleStatus == "2") {
            view.findViewById<TextView>(R.id.tv_week1).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_week2).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_class_time2).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.recycler_single_class_time).layoutManager = LinearLayoutManager(this)
            view.findViewById<RecyclerView>(R.id.recycler_single_class_time).adapter = ClassScheduleAdapter(sportsClass?.singleClass)
        }
        // This runs for every status, after the list branches above.
        view.findViewById<TextView>(R.id.tv_teacher).text = "体育老师：" + sportsClass?.teacherName
    }

    /**
     * 扣分原则
     */
    @SuppressLint("SetTextI18n", "InflateParams")
    private fun deductionPopupWindow() {
        val view = layoutInflater.inflate(R.layout.popupwindow_attendance, null)
        // The rule popup spans the full width below iv_question.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.showAsDropDown(iv_question)
        // Each rule amount comes from semester.standard divided by 100 with two decimals, so a
        // standard truancyScore of 200 reads "旷课单次扣 2.00".
        view.findViewById<TextView>(R.id.tv_kk).text = "旷课单次扣 " + DecimalFormat("0.00").format((semester?.standard?.truancyScore
                ?: 0).toFloat() / 100)
        view.findViewById<TextView>(R.id.tv_bj).text = "病假单次扣 " + DecimalFormat("0.00").format((semester?.standard?.sickScore
                ?: 0).toFloat() / 100)
        view.findViewById<TextView>(R.id.tv_sj).text = "事假单次扣 " + DecimalFormat("0.00").format((semester?.standard?.thingScore
                ?: 0).toFloat() / 100)
        view.findViewById<TextView>(R.id.tv_cd).text = "迟到单次扣 " + DecimalFormat("0.00").format((semester?.standard?.lateScore
                ?: 0).toFloat() / 100)
        view.findViewById<TextView>(R.id.tv_jl).text = "违反纪律单次扣 " + DecimalFormat("0.00").format((semester?.standard?.violateDisciplineScore
                ?: 0).toFloat() / 100)
        view.findViewById<TextView>(R.id.tv_rz).text = "不认真单次扣 " + DecimalFormat("0.00").format((semester?.standard?.notSeriousScore
                ?: 0).toFloat() / 100)
        view.findViewById<TextView>(R.id.tv_zt).text = "早退单次扣 " + DecimalFormat("0.00").format((semester?.standard?.earlyScore
                ?: 0).toFloat() / 100)
        view.findViewById<TextView>(R.id.tv_zz).text = "运动着装不符单次扣 " + DecimalFormat("0.00").format((semester?.standard?.notAccordClothingScore
                ?: 0).toFloat() / 100)

        // A second, non-focusable popup draws the pointer triangle near iv_question, 9dp right and
        // 6dp up from the drop-down position. It has no dismissal of its own, so the listener
        // below closes it together with the rule popup.
        val triangle = layoutInflater.inflate(R.layout.popupwindow_triangle, null)
        val trianglePopup = PopupWindow(triangle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        trianglePopup.showAsDropDown(iv_question, RxBannerUtil.dp2px(9), RxBannerUtil.dp2px(-6))
        popupWindow.setOnDismissListener { trianglePopup.dismiss() }
    }
}

/*
 * Shows the signed-in user's profile inside HomeActivity and links each row to its own screen.
 * onViewCreated fills the text fields from application.user and sets click listeners that open
 * settings, info completion, attendance, assessment, sports record, score, course and feedback
 * activities. The fragment registers with the default EventBus in onCreate and unregisters in
 * onDestroy, so onEvent gets MessageMarkEvent posts only between those two calls. No presenter is
 * supplied.
 */
package com.brivoro.unirun.ui.fragment.personalcenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.attendance.AttendanceActivity
import com.brivoro.unirun.ui.activity.completeinfo.CompleteInfoActivity
import com.brivoro.unirun.ui.activity.helpfeedback.HelpFeedbackActivity
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.activity.institutionalscore.InstitutionalScoreActivity
import com.brivoro.unirun.ui.activity.login.LoginActivity
import com.brivoro.unirun.ui.activity.settings.SettingsActivity
import com.brivoro.unirun.ui.activity.skillassessment.SkillAssessmentActivity
import com.brivoro.unirun.ui.activity.sportclass.SportClassActivity
import com.brivoro.unirun.ui.activity.sportscore.SportScoreActivity
import com.brivoro.unirun.ui.activity.sportsrecord.SportsRecordActivity
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.event.MessageMarkEvent

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity

import q.rorbin.badgeview.QBadgeView

/**
 * The annotation carries the layout resource for this fragment, fragment_personal_center.
 */
@LayoutResAnnation(R.layout.fragment_personal_center)
class PersonalCenterFragment : BaseFragment<HomeActivity, BaseFragmentPresenter>() {

    private var qBadgeView: QBadgeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration here must stay paired with the unregister in onDestroy. Registering twice,
        // or never unregistering, leaves the default EventBus in an inconsistent state for this
        // instance.
        EventBus.getDefault().register(this)

        qBadgeView = QBadgeView(activity)

    }

    /**
     * Returning null means this fragment runs with no presenter.
     */
    override fun setPresenter(): BaseFragmentPresenter? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The lookups below use this.view!!, so they rely on super.onViewCreated having already
        // run with a non-null view.
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<Button>(R.id.btn_logout).visibility = View.GONE
        // On tap, the listener first calls logout on the application instance, then finishes the
        // activities tracked by ActivityStack, and only then starts LoginActivity.
        this.view!!.findViewById<Button>(R.id.btn_logout).setOnClickListener {
            UnirunApplication.instance().logout()

            ActivityStack.finishAll()
            startActivity<LoginActivity>()
        }
        // Each profile field is written only when both user and that field are non-null; otherwise
        // the layout's own text stays.
        application.user?.studentName?.let {
            this.view!!.findViewById<TextView>(R.id.tv_name).text = it
        }
        application.user?.schoolName?.let {
            this.view!!.findViewById<TextView>(R.id.tv_school_name).text = it
        }
        application.user?.collegeName?.let {
            this.view!!.findViewById<TextView>(R.id.tv_college_name).text = it
        }
        application.user?.majorName?.let {
            this.view!!.findViewById<TextView>(R.id.tv_major_name).text = it
        }
        // The class line is always set. If user, startSchool or studentClass is null, 0 is passed
        // for that argument to the mine_class format string. For example, with no user at all,
        // both arguments are 0.
        this.view!!.findViewById<TextView>(R.id.tv_class).text = String.format(getString(R.string.mine_class), application.user?.startSchool ?: 0, application.user?.studentClass ?: 0)
        application.user?.registerCode?.let {
            this.view!!.findViewById<TextView>(R.id.tv_register_code).text = it
        }

        this.view!!.findViewById<TextView>(R.id.tv_settings).setOnClickListener { startActivity<SettingsActivity>() }
        this.view!!.findViewById<LinearLayout>(R.id.ll_userInfo).setOnClickListener {
            // An explicit Intent is used here, instead of the anko startActivity shortcut, because
            // the extra intent_complete_info has to be set to true before launch.
            val intent = Intent(this@PersonalCenterFragment.context, CompleteInfoActivity::class.java)
            intent.putExtra("intent_complete_info", true)
            startActivity(intent)
        }
        this.view!!.findViewById<RelativeLayout>(R.id.rl_attendance).setOnClickListener { startActivity<AttendanceActivity>() }
        this.view!!.findViewById<RelativeLayout>(R.id.rl_exam).setOnClickListener { startActivity<SkillAssessmentActivity>() }
        this.view!!.findViewById<RelativeLayout>(R.id.rl_exercise).setOnClickListener { startActivity<SportsRecordActivity>() }
        this.view!!.findViewById<RelativeLayout>(R.id.rl_physical_test).setOnClickListener { startActivity<InstitutionalScoreActivity>() }
        this.view!!.findViewById<TextView>(R.id.tv_feedback).setOnClickListener { startActivity<HelpFeedbackActivity>() }
        this.view!!.findViewById<RelativeLayout>(R.id.rl_mycourse).setOnClickListener { startActivity<SportClassActivity>() }
        this.view!!.findViewById<RelativeLayout>(R.id.rl_sportsscore).setOnClickListener { startActivity<SportScoreActivity>() }
    }

    /**
     * showMessageCount runs on every resume, in addition to the runs triggered by visibility
     * changes and events.
     */
    override fun onResume() {
        super.onResume()
        showMessageCount()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // The call is made only when the fragment becomes visible. A change to hidden does nothing
        // beyond the base class handling.
        if (isVisible) {
            showMessageCount()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)

    }

    /**
     * This handler gets MessageMarkEvent posts through the registration made in onCreate, and each
     * event calls showMessageCount.
     */
    @Subscribe
    fun onEvent(event: MessageMarkEvent) {
        showMessageCount()
    }

    private fun deduction() {

        @Suppress("CheckResult")
        ApiClient.instance.userApi
                .getSemesterScore()
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ score ->

                    if (score.deductionScore != 0) {
                        view!!.findViewById<TextView>(R.id.tv_deduction).text = "累计被扣除" + DecimalFormat("0.00").format((score.deductionScore?.toFloat() ?: 0f) / 100) + "分"
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_deduction).text = "累计被扣除0分"
                    }
                },
                        { throwable -> ResponseExceptionHandler.handle(context, throwable) })

    }

    private fun showMessageCount() {

    }

}

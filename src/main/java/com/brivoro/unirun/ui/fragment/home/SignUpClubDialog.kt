/*
 * Joins the current user to a club activity through a dialog. The caller builds it with a title,
 * fills in the activity id, date, time and head count through setActivities, and shows it.
 * Submitting sends the user's student id and the stored activity id to the join endpoint, with a
 * wait dialog open during the request. The response goes to showResult, which hides the chooser,
 * inflates a success or fail layout into the ViewStub and posts a ClubEvent, while a request error
 * inflates the fail layout instead.
 */
package com.brivoro.unirun.ui.fragment.home

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.JoinClubResult
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import android.widget.Toast

class SignUpClubDialog : Dialog {
    var mTitle: String? = null

    /**
     * Held until onSubmit sends it, and stays null if setActivities was never called.
     */
    private var clubActivityId: Int? = null

    @BindView(R.id.fl_choose_activity)
    lateinit var chooseActivity: FrameLayout

    @BindView(R.id.tv_clubName)
    lateinit var mClubNameTextView: TextView

    @BindView(R.id.tv_date)
    lateinit var mdate: TextView

    @BindView(R.id.tv_time)
    lateinit var mtime: TextView

    @BindView(R.id.tv_club_number)
    lateinit var mClubNumber: TextView

    @BindView(R.id.vs_sigin_result)
    lateinit var mSignResult: ViewStub

    var mUnbinder: Unbinder? = null

    constructor(context: Context, themeResId: Int) : super(context, themeResId)


    /**
     * setContentView must run before ButterKnife.bind, and binding must happen before any bound
     * view is touched here or in setActivities. A null title shows an empty name.
     */
    constructor(context: Context?, title:String? = "") : this(context!!, 0) {
        // Color 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(ColorDrawable(0))
        setContentView(R.layout.layout_joinclub_dialog)
        this.mTitle = title
        mUnbinder = ButterKnife.bind(this)
        setCanceledOnTouchOutside(false)
        mClubNameTextView.text = mTitle ?: ""
    }

    @OnClick(R.id.tv_submit)
    fun onSubmit() {
        // Both outcomes of the request close this wait dialog: on success before showing the
        // result, on error right after the toast.
        context.createWaitDialog()
        UnirunApplication.instance().user?.studentId.let {
            it.let {
                ApiClient.instance.clubService.joinToActivity(it, clubActivityId)
                        .compose(ResponseTransformer.handleResult<JoinClubResult>())
                        .compose(SchedulerProvider.instance.applySchedulers<JoinClubResult>())
                        .subscribe(Consumer {
                            context.closeWaitDialog()
                            showResult(it)
                        }, Consumer { e: Throwable ->
                            Toast.makeText(context,"报名失败",Toast.LENGTH_SHORT).show()
                            context.closeWaitDialog()
                            chooseActivity.visibility = View.GONE
                            // A ViewStub can be inflated only once, so the dialog can show at most
                            // one result view.
                            mSignResult.setLayoutResource(R.layout.layout_siginup_fail)
                            val signFailView = SignFailView(mSignResult.inflate())
                            signFailView.btnKnow.setOnClickListener { dismiss() }
                            signFailView.closeImageButton.setOnClickListener { dismiss() }
                            // The failure text is set from the error's message inside the
                            // handler's second callback, while the first callback is empty.
                            ResponseExceptionHandler.handle(context, e, {
                            }) {
                                signFailView.failMsg.text = e.message
                            }
                        })
            }
        }
    }

    @OnClick(R.id.btn_close, R.id.tv_cancel)
    fun onClose(){
        dismiss()
    }

    fun showResult(it: JoinClubResult) {
        // TextUtils.equals accepts a null status, which then takes the fail branch.
        if (TextUtils.equals(it.status, "1")) {
            chooseActivity.visibility = View.GONE
            mSignResult.setLayoutResource(R.layout.layout_siginup_success)
            // Success posts ClubEvent code 1 and failure code 3, both with a null second argument.
            EventBus.getDefault().post(ClubEvent(1, null))
            val successView = SignSuccessView(mSignResult.inflate())
            successView.closeImageButton.setOnClickListener { dismiss() }
            successView.okButton.setOnClickListener { dismiss() }
            successView.sucMsg.text = it.message
        } else {
            EventBus.getDefault().post(ClubEvent(3, null))
            chooseActivity.visibility = View.GONE
            mSignResult.setLayoutResource(R.layout.layout_siginup_fail)
            val signFailView = SignFailView(mSignResult.inflate())
            signFailView.btnKnow.setOnClickListener { dismiss() }
            signFailView.closeImageButton.setOnClickListener { dismiss() }
            signFailView.failMsg.text = it.message
        }
        // show() runs on both outcomes, so the result appears even if the dialog was dismissed
        // while the request ran.
        this.show()
    }


    /**
     * Returns this so the call can be chained after the constructor. It must run after binding
     * because it writes bound views.
     */
    fun setActivities(clubActivityId: Int?,mmdd: String?, startTime: String?, endTime: String?, signInStudent: Int?, maxStudent: Int?):SignUpClubDialog {
        this.clubActivityId = clubActivityId
        mdate.text=mmdd
        // A startTime of "08:00" and an endTime of "09:30" give "08:00-09:30", and a null part
        // prints as "null".
        mtime.text=startTime+"-"+endTime
        // With 12 of 30 signed in, the markup colors 12 and leaves "/30" and the unit suffix
        // plain, and Html.fromHtml turns it into styled text.
        val joinCount = "<font color='#1D1D1D'>$signInStudent</font>/$maxStudent" + "人"
        mClubNumber.text = Html.fromHtml(joinCount)
       return this
    }


    /**
     * Looks up the success layout's close button, message and OK button once from the inflated
     * view.
     */
    class SignSuccessView(var view: View) {
        var closeImageButton = view.findViewById<ImageButton>(R.id.ib_close)
        var sucMsg = view.findViewById<TextView>(R.id.tv_success_msg)
        var okButton = view.findViewById<Button>(R.id.btn_ok)
    }

    /**
     * Does the same lookup for the fail layout's close button, message and acknowledge button.
     */
    class SignFailView(var view: View) {
        var closeImageButton = view.findViewById<ImageButton>(R.id.ib_close)
        var failMsg = view.findViewById<TextView>(R.id.tv_fail_msg)
        var btnKnow = view.findViewById<Button>(R.id.btn_know)
    }
}

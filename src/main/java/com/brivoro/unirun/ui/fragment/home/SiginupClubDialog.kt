/*
 * Shows a club's activities in a dialog and lets the user sign up for one. The title constructor
 * builds the layout, binds the views and attaches ClubAdapter, which reads the same mClubData list
 * that setActivities fills, so setActivities must be called after construction. Tapping a row's
 * join button sends a join request. Its outcome hides the activity chooser and inflates the
 * ViewStub with a success or failure layout, wrapped in SiginSuccessView or SiginFailView.
 * Dismissing the dialog unbinds the views and, if isSigined was set, posts a ClubEvent.
 */
package com.brivoro.unirun.ui.fragment.home

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.ClubActivityItem
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.brivoro.unirun.widget.DividerItemDecoration

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundDrawable
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class SiginupClubDialog(context: Context?, themeResId: Int) : Dialog(context, themeResId) {


    /**
     * Shown in the club name view; a null title shows as empty text.
     */
    var mTitle:String? = null

    var mUnbinder:Unbinder? = null
    var mClubAdapter:ClubAdapter? = null
    /**
     * Set true on a "1" status and also in the request's error branch. The dismiss listener reads
     * it to decide whether to post ClubEvent(1, null).
     */
    var isSigined:Boolean = false

    @BindView(R.id.tv_club_name)
    lateinit var mClubNameTextView: TextView

    @BindView(R.id.rv_club)
    lateinit var mClubRecyclerView: RecyclerView

    @BindView(R.id.fl_choose_activity)
    lateinit var chooseActivity:FrameLayout

    /**
     * A ViewStub can inflate only once. The join handler hides chooseActivity before inflating,
     * which removes the list whose buttons would trigger a second inflate.
     */
    @BindView(R.id.vs_sigin_result)
    lateinit var mSiginResult: ViewStub

    /**
     * This same list object is handed to ClubAdapter, so setActivities' clear and addAll change
     * the adapter's data directly.
     */
    var mClubData = mutableListOf<ClubActivityItem>()

    /**
     * All setup lives here. The primary constructor alone passes no layout, so the lateinit views
     * would stay unbound. This constructor passes theme 0.
     */
    constructor(context: Context?, title: String?) : this(context, 0) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.layout_joinclub_dialog)

        mTitle = title

        // Must follow setContentView, because the bindings are looked up in the dialog's content
        // view, and the lateinit fields are first read just below.
        mUnbinder = ButterKnife.bind(this)

        setCanceledOnTouchOutside(false)

        mClubNameTextView.text = mTitle?:""

        mClubAdapter = ClubAdapter()

        mClubRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            // context!! throws if the dialog was built with a null context.
            addItemDecoration(DividerItemDecoration(context!!,18F,0F,0F,0F,R.color.white))
            adapter = mClubAdapter
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
        }

        mClubAdapter?.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)

        // After dismiss, the @BindView fields have been unbound, so code still holding this dialog
        // should not use them.
        setOnDismissListener {
            mUnbinder?.unbind()
            if (isSigined)
                EventBus.getDefault().post(ClubEvent(1,null))
        }

        // position indexes mClubData directly, which is valid because the adapter shows that same
        // list.
        mClubAdapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                R.id.btn_join -> {
                    (context as RxAppCompatActivity).createWaitDialog()
                    ApiClient.instance.clubService.joinToActivity(UnirunApplication.instance().user?.studentId,mClubData[position].clubActivityId)
                            .compose(ResponseTransformer.handleResult())
                            .compose(SchedulerProvider.instance.applySchedulers())
                            .subscribe({
                                (context as RxAppCompatActivity).closeWaitDialog()
                                // Only the exact status "1" counts as success. Any other status,
                                // including null, shows the failure layout with a fixed "full"
                                // message.
                                if (TextUtils.equals("1",it.status)) {
                                    isSigined = true
                                    chooseActivity.visibility = View.GONE
                                    mSiginResult.setLayoutResource(R.layout.layout_siginup_success)
                                    SiginSuccessView(mSiginResult.inflate()).apply {
                                        closeImageButton.setOnClickListener { dismiss() }
                                        okButton.setOnClickListener { dismiss() }
                                    }
                                } else {
                                    chooseActivity.visibility = View.GONE
                                    mSiginResult.setLayoutResource(R.layout.layout_siginup_fail)
                                    SiginFailView(mSiginResult.inflate()).apply {
                                        btnKnow.setOnClickListener { dismiss() }
                                        closeImageButton.setOnClickListener { dismiss() }
                                        failMsg.text = "当前报名人数已满"
                                    }
                                }
                            },{ error ->
                                (context as RxAppCompatActivity).closeWaitDialog()
                                // The error path also sets isSigined, so dismissing after a failed
                                // request still posts the ClubEvent.
                                isSigined = true
                                chooseActivity.visibility = View.GONE
                                mSiginResult.setLayoutResource(R.layout.layout_siginup_fail)
                                SiginFailView(mSiginResult.inflate()).apply {
                                    btnKnow.setOnClickListener { dismiss() }
                                    closeImageButton.setOnClickListener { dismiss() }

                                    // The first callback is empty. The second puts error.message
                                    // into failMsg.
                                    ResponseExceptionHandler.handle(context as Context,error,
                                            {
                                            },{
                                        failMsg.text = error.message
                                    })
                                }
                            })
                }
            }
        }
    }

    @OnClick(R.id.ib_close)
    fun onClose() {
        dismiss()
    }

    /**
     * With null data, nothing changes and null is returned. Otherwise the list is replaced, the
     * adapter is refreshed and this is returned for chaining. For example, three items hide
     * tv_null and show three rows. An empty list clears the rows but leaves tv_null as it was.
     */
    fun setActivities(data:MutableList<ClubActivityItem>?):SiginupClubDialog? {
        data?.let {
            if (data.isNotEmpty())
                findViewById<TextView>(R.id.tv_null).visibility = View.GONE
            mClubData.clear()
            mClubData.addAll(it)
            mClubAdapter?.notifyDataSetChanged()
            return this
        }
        return null
    }

    /**
     * An inner class, so it can read mClubData and the dialog's context.
     */
    inner class ClubAdapter : BaseQuickAdapter<ClubActivityItem, BaseViewHolder>(R.layout.item_join_club, mClubData) {

        override fun convert(helper: BaseViewHolder?, item: ClubActivityItem?) {
            val siginUp = "报名人数：${item?.signInStudent}/${item?.maxStudent}"
            val spannerString = SpannableStringBuilder(siginUp)
            // The span colours the signed-in count. With 12 signed in and a maximum of 30, the
            // text "报名人数：12/30" has length 10. The span start is 10-(2+2+1)=5 and the end is
            // 10-(2+1)=7, covering "12". Either count being null, or a null item, throws here.
            spannerString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.orange)), siginUp.length - (item?.maxStudent!!.toString().length + item.signInStudent!!.toString().length + 1), siginUp.length - (item.maxStudent.toString().length + 1), Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            helper?.setText(R.id.tv_date, item?.yymmdd ?: "")
                    ?.setText(R.id.tv_dayOfWeek, getDayOfWeekChinese(item?.weekDay))
                    ?.setText(R.id.tv_club_activity_time, (item?.startTime ?: "") + "至" + (item?.endTime ?: ""))
                    ?.addOnClickListener(R.id.btn_join)

            helper?.getView<TextView>(R.id.tv_signup)?.setText(spannerString)
            // A row is full once signInStudent reaches maxStudent. Both branches set text, colour,
            // background and enabled state, so a recycled row never keeps a previous item's look.
            if (item?.signInStudent!! >= item.maxStudent!!) {
                helper?.setText(R.id.btn_join,"已满")
                        ?.setTextColor(R.id.btn_join,context.resources.getColor(R.color.gray_66))
                helper?.getView<Button>(R.id.btn_join)?.backgroundDrawable = mContext.getDrawable(R.drawable.drawable_stroke_gray_4)
                helper?.getView<Button>(R.id.btn_join)?.isEnabled = false
            } else {
                helper?.setText(R.id.btn_join,"报名")
                        ?.setTextColor(R.id.btn_join,context.resources.getColor(R.color.white))
                helper?.getView<Button>(R.id.btn_join)?.backgroundDrawable = mContext.getDrawable(R.drawable.drawable_corners_green_4)
                helper?.getView<Button>(R.id.btn_join)?.isEnabled = true
            }
        }

        /**
         * Maps 1 to 7 onto Monday through Sunday labels. Null or any other value gives an empty
         * string.
         */
        private fun getDayOfWeekChinese(index:Int?):String{
            return when(index) {
                1 -> "周一"
                2 -> "周二"
                3 -> "周三"
                4 -> "周四"
                5 -> "周五"
                6 -> "周六"
                7 -> "周日"
                else -> ""
            }
        }
    }

    /**
     * Holds the close and OK buttons of the inflated success layout. Both are wired to dismiss the
     * dialog.
     */
    inner class SiginSuccessView(var view: View) {

        @BindView(R.id.ib_close)
        lateinit var closeImageButton: ImageButton

        @BindView(R.id.btn_ok)
        lateinit var okButton: Button

        init {
            ButterKnife.bind(this,view)
        }
    }

    /**
     * Holds the close button, message text and acknowledge button of the inflated failure layout.
     */
    inner class SiginFailView(var view: View) {

        @BindView(R.id.ib_close)
        lateinit var closeImageButton: ImageButton

        @BindView(R.id.tv_fail_msg)
        lateinit var failMsg: TextView

        @BindView(R.id.btn_know)
        lateinit var btnKnow: TextView

        init {
            ButterKnife.bind(this,view)
        }
    }
}

/*
 * Binds club activities to rows showing name, time, sign-up count, address, introduction and
 * teacher. Each row has a foldable introduction panel and a sign-up button whose label and
 * background follow the option status. Every bind folds the panel again, so a recycled row always
 * starts collapsed. The button is enabled only when signStatus is the string 1, and its clicks go
 * to the adapter's child click listener for the screen to handle.
 */
package com.brivoro.unirun.ui.adapters

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.enums.ClubOptionStatus

/**
 * 社团适配器
 *
 */
class ClubContentAdapter(data: List<ClubActivity2>) : BaseQuickAdapter<ClubActivity2, BaseViewHolder>(R.layout.item_club, data) {

    override fun convert(helper: BaseViewHolder?, item: ClubActivity2?) {
        val moreInfo = helper?.getView<RelativeLayout>(R.id.rl_synopsis)
        val tvAddress = helper?.getView<TextView>(R.id.tv_club_address)

        helper?.setText(R.id.tv_club_name, item?.activityName ?: "")
        helper?.setText(R.id.tv_club_time, "${item?.startTime}-${item?.endTime}")
        // The enrolled count is grey when the activity is cancelled or full and orange while
        // places remain. For example, 12 of 20 gives orange and 20 of 20 gives grey. Missing
        // counts are treated as 0, and 0 of 0 is grey.
        val status = if (item?.optionStatus == ClubOptionStatus.cancel.status) {
            "<font color='#8a8a8a'>${item?.signInStudent}</font>/${item?.maxStudent}人"
        } else {
            if ((item?.signInStudent ?: 0) < (item?.maxStudent ?: 0)) {
                "<font color='#F57C00'>${item?.signInStudent}</font>/${item?.maxStudent}人"
            } else {
                "<font color='#8a8a8a'>${item?.signInStudent}</font>/${item?.maxStudent}人"
            }
        }
        helper?.setText(R.id.tv_club_signUpNum, Html.fromHtml(status))
        helper?.setText(R.id.tv_club_address, item?.addressDetail ?: "")
        helper?.setText(R.id.tv_club_money_content, item?.clubIntroduction)
        helper?.setText(R.id.tv_teacher_name, item?.teacherName ?: "")

        //默认收起简介
        moreInfo?.visibility = View.GONE

        // The listener is set again on each bind and captures this row's views. It toggles the
        // panel and the arrow, and the address may wrap onto several lines only while the panel is
        // open.
        helper?.setOnClickListener(R.id.rl_content, View.OnClickListener {
            if (moreInfo?.visibility == View.VISIBLE) {
                moreInfo?.visibility = View.GONE
                tvAddress?.setSingleLine(true)
                helper?.setImageDrawable(R.id.iv_arrows_up, mContext.resources.getDrawable(R.drawable.ic_arrow_down))
            } else {
                moreInfo?.visibility = View.VISIBLE
                tvAddress?.setSingleLine(false)
                tvAddress?.ellipsize = TextUtils.TruncateAt.END
                helper?.setImageDrawable(R.id.iv_arrows_up, mContext.resources.getDrawable(R.drawable.ic_arrow_up))
            }
        })

        //1 可操作
        if (TextUtils.equals("1", item?.signStatus)) {
            // When signStatus is 1, the button is enabled and the first matching option status
            // picks its look. A status matching no case keeps whatever background and text the
            // recycled view last had.
            helper?.getView<TextView>(R.id.tv_club_signUp)?.setEnabled(true)
            helper?.getView<TextView>(R.id.tv_club_signUp)?.setClickable(true)
            when {
                item?.optionStatus == ClubOptionStatus.cancleSign.status -> {

                    helper?.setBackgroundRes(R.id.tv_club_signUp, R.drawable.ic_clubred)
                    helper?.setText(R.id.tv_club_signUp, Html.fromHtml("取消<br />报名"))

                }

                item?.optionStatus == ClubOptionStatus.sign?.status -> {
                    helper?.setBackgroundRes(R.id.tv_club_signUp, R.drawable.bg_sign_cancel)
                    helper?.setText(R.id.tv_club_signUp, "报名")
                }


                item?.optionStatus == ClubOptionStatus.havein.status -> {
                    helper?.setBackgroundRes(R.id.tv_club_signUp, R.drawable.ic_clubred)
                    helper?.setText(R.id.tv_club_signUp, Html.fromHtml("活动<br />正进<br />行中"))
                }

                item?.optionStatus == ClubOptionStatus.signOther.status -> {
                    helper?.setBackgroundRes(R.id.tv_club_signUp, R.drawable.bg_sign_out)
                    helper?.setText(R.id.tv_club_signUp, Html.fromHtml("已经<br />报名<br />其他<br />活动"))
                }

                item?.optionStatus == ClubOptionStatus.cancel.status -> {
                    helper?.setBackgroundRes(R.id.tv_club_signUp, R.drawable.bg_sign_out)
                    helper?.setText(R.id.tv_club_signUp, Html.fromHtml("活动<br />已经<br />失效"))
                }

                item?.optionStatus == ClubOptionStatus.filled.status -> {
                    helper?.setBackgroundRes(R.id.tv_club_signUp, R.drawable.bg_sign_out)
                    helper?.setText(R.id.tv_club_signUp, Html.fromHtml("报名<br />已满"))
                }
            }
        } else {
            // Any other signStatus, including null, disables the button and shows a plain sign-up
            // label on the bg_sign_out background.
            helper?.getView<TextView>(R.id.tv_club_signUp)?.setEnabled(false)
            helper?.getView<TextView>(R.id.tv_club_signUp)?.setClickable(false)
            helper?.setBackgroundRes(R.id.tv_club_signUp, R.drawable.bg_sign_out)
            helper?.setText(R.id.tv_club_signUp, "报名")
        }

        // The button's child click is registered on every row, even when the button was just
        // disabled.
        helper?.addOnClickListener(R.id.tv_club_signUp)
    }
}

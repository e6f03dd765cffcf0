/*
 * Binds club activities to item_club rows: name, date and time range, a colored signed/max count,
 * location, teacher, and an introduction panel that the arrow toggles. The tv_sign button's
 * background, text and enabled state follow optionStatus. Taps on tv_sign go to the adapter's
 * child-click listener instead of being handled here. Every bind resets the panel to collapsed, so
 * a reused row never shows another item's expanded state.
 */
package com.brivoro.unirun.ui.adapters

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.enums.ClubOptionStatus

class MyClubContentAdapter(
    context: Context,
    data: List<MyClubActivity2>
) : BaseQuickAdapter<MyClubActivity2, BaseViewHolder>(R.layout.item_club, data) {
    override fun convert(helper: BaseViewHolder?, item: MyClubActivity2?) {

        // The arrow's click listener below captures these views and changes them in place without
        // a rebind.
        val rl_synopsis = helper?.getView<RelativeLayout>(R.id.rl_synopsis)
        val tv_location = helper?.getView<TextView>(R.id.tv_location)
        helper?.setText(R.id.tv_activity_name, item?.activityName ?: "")
        // A null field shows as the text null in this line, because a string template prints it
        // that way.
        helper?.setText(R.id.tv_date, "${item?.mmdd} ${item?.startTime}-${item?.endTime}")
        // The signed count is grey for cancelled activities or when it has reached maxStudent, and
        // orange otherwise; 12 signed of 30 gives an orange 12 followed by /30人.
        val numOperateStatus = if (item?.optionStatus == ClubOptionStatus.cancel.status) {
            "<font color='#8a8a8a'>${item?.signInStudent}</font>/${item?.maxStudent}人"
        } else {
            // A null signInStudent or maxStudent counts as 0 in this comparison, so when both are
            // null the count is grey.
            if ((item?.signInStudent ?: 0) < (item?.maxStudent ?: 0)) {
                "<font color='#F57C00'>${item?.signInStudent}</font>/${item?.maxStudent}人"
            } else {
                "<font color='#8a8a8a'>${item?.signInStudent}</font>/${item?.maxStudent}人"
            }
        }
        helper?.setText(R.id.tv_peoNum, Html.fromHtml(numOperateStatus))
        helper?.setText(R.id.tv_location, item?.addressDetail ?: "")
        helper?.setText(R.id.tv_synopsis_content, item?.clubIntroduction)
        helper?.setText(R.id.tv_teacher, item?.teacherName ?: "")
        rl_synopsis?.visibility = View.GONE
        // Expanding shows the introduction, lets the location wrap over several lines and switches
        // to the up arrow. Collapsing restores the single-line location and the down arrow.
        helper?.setOnClickListener(R.id.ll_arrow, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (rl_synopsis?.visibility == View.VISIBLE) {
                    rl_synopsis?.visibility = View.GONE
                    tv_location?.isSingleLine = true
                    helper?.setImageDrawable(R.id.iv_arrow_down, mContext.resources.getDrawable(R.drawable.ic_arrow_down))
                } else {
                    rl_synopsis?.visibility = View.VISIBLE
                    tv_location?.isSingleLine = false
                    tv_location?.ellipsize = TextUtils.TruncateAt.END
                    helper?.setImageDrawable(R.id.iv_arrow_down, mContext.resources.getDrawable(R.drawable.ic_arrow_up))
                }
            }
        })
        // An unmatched optionStatus sets nothing, so the row keeps whatever the recycled view last
        // showed. The button is enabled again first, as the re-sign branch may have disabled it.
        helper?.getView<TextView>(R.id.tv_sign)?.isEnabled = true
        when (item?.optionStatus) {
            ClubOptionStatus.cancleSign.status -> {//--取消报名
                helper?.setBackgroundRes(R.id.tv_sign, R.drawable.ic_clubred)
                helper?.setText(R.id.tv_sign, Html.fromHtml("取消<br />报名"))
            }
            ClubOptionStatus.signAgain.status -> {//--（再次）报名
                // The button is enabled only when signStatus is "1".
                if (TextUtils.equals("1", item?.signStatus)) {
                    helper?.setBackgroundRes(R.id.tv_sign, R.drawable.bg_sign_cancel)
                    helper?.getView<TextView>(R.id.tv_sign)?.isClickable = true
                    helper?.getView<TextView>(R.id.tv_sign)?.isEnabled = true
                } else {
                    helper?.setBackgroundRes(R.id.tv_sign, R.drawable.bg_sign_out)
                    helper?.getView<TextView>(R.id.tv_sign)?.isClickable = false
                    helper?.getView<TextView>(R.id.tv_sign)?.isEnabled = false
                }

                helper?.setText(R.id.tv_sign, Html.fromHtml("再次<br />报名"))
            }
            ClubOptionStatus.havein.status -> {//--已报名
                helper?.setBackgroundRes(R.id.tv_sign, R.drawable.bg_sign_cancel)
                helper?.setText(R.id.tv_sign, Html.fromHtml("活动<br />正进<br />行中"))
            }
            ClubOptionStatus.signOther.status -> {//--已报其它
                helper?.setBackgroundRes(R.id.tv_sign, R.drawable.bg_sign_out)
                helper?.setText(R.id.tv_sign, Html.fromHtml("已经<br />报名<br />其他<br />活动"))
            }
            ClubOptionStatus.cancel.status -> {//--活动失效
                helper?.setBackgroundRes(R.id.tv_sign, R.drawable.bg_sign_out)
                helper?.setText(R.id.tv_sign, Html.fromHtml("活动<br />已经<br />失效"))
            }
            ClubOptionStatus.filled.status -> {//--人数满
                helper?.setBackgroundRes(R.id.tv_sign, R.drawable.bg_sign_out)
                helper?.setText(R.id.tv_sign, Html.fromHtml("报名<br />人数<br />已满"))
            }
            else -> {
            }
        }
        // Registers tv_sign with BaseQuickAdapter so its taps reach the adapter's item-child click
        // listener together with the row position.
        helper?.addOnClickListener(R.id.tv_sign)
        // The status icon appears only when activityStatus is the string 4.
        helper?.setVisible(R.id.iv_status, TextUtils.equals("4", item?.activityStatus))
    }
}

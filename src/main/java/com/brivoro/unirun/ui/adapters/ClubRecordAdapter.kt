/*
 * Fills one club activity record row per ClubRecord for a BaseQuickAdapter list. convert writes
 * the date, start time, activity name and initiator, then picks the marker circle, status icon,
 * text color and status label from the signStatus code. Last, it decides whether the connecting
 * line below the row shows. Each branch sets all four status views, so a recycled row never keeps
 * the look of the item it showed before.
 */
package com.brivoro.unirun.ui.adapters

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.ClubRecord

class ClubRecordAdapter(data: List<ClubRecord>) :
    BaseQuickAdapter<ClubRecord, BaseViewHolder>(R.layout.item_club_record, data) {

    override fun convert(helper: BaseViewHolder?, item: ClubRecord?) {
        // String templates print null for a missing item or field, so a null yymmdd shows as the
        // text null.
        helper?.setText(R.id.tv_time, "${item?.yymmdd} ${item?.startTime}")
        helper?.setText(R.id.tv_content, item?.activityName)
        helper?.setText(R.id.tv_club_initiator, "发起者：${item?.teacherName}")
        // signStatus is matched as a string: 0 is not signed in (red), 1 is signed in (orange), 2
        // is awaiting review (green), and 3 is not signed out (blue).
        when (item?.signStatus) {
            "0" -> {
                helper?.getView<ImageView>(R.id.iv_circle)
                    ?.setImageDrawable(mContext.getDrawable(R.drawable.drawable_stroke_oval_red))
                helper?.getView<ImageView>(R.id.iv_status)
                    ?.setImageDrawable(mContext.getDrawable(R.drawable.ic_error))
                helper?.setTextColor(R.id.tv_status, mContext.resources.getColor(R.color.red_63))
                helper?.setText(R.id.tv_status, "未签到")
            }
            "1" -> {
                helper?.getView<ImageView>(R.id.iv_circle)
                    ?.setImageDrawable(mContext.getDrawable(R.drawable.drawable_stroke_oval_orange))
                helper?.getView<ImageView>(R.id.iv_status)
                    ?.setImageDrawable(mContext.getDrawable(R.drawable.ic_success))
                helper?.setTextColor(R.id.tv_status, mContext.resources.getColor(R.color.orange))
                helper?.setText(R.id.tv_status, "已签到")
            }
            "2" -> {
                helper?.getView<ImageView>(R.id.iv_circle)
                    ?.setImageDrawable(mContext.getDrawable(R.drawable.drawable_stroke_oval_green))
                helper?.getView<ImageView>(R.id.iv_status)
                    ?.setImageDrawable(mContext.getDrawable(R.drawable.ic_wait_green))
                helper?.setTextColor(R.id.tv_status, mContext.resources.getColor(R.color.green))
                helper?.setText(R.id.tv_status, "待审核")
            }
            "3" -> {
                helper?.getView<ImageView>(R.id.iv_circle)
                    ?.setImageDrawable(mContext.getDrawable(R.drawable.drawable_stroke_oval_blue))
                helper?.getView<ImageView>(R.id.iv_status)
                    ?.setImageDrawable(mContext.getDrawable(R.drawable.ic_wait_blue))
                helper?.setTextColor(R.id.tv_status, mContext.resources.getColor(R.color.blue))
                helper?.setText(R.id.tv_status, "未签退")
            }
            else -> {
                // Any other code, including null, clears both images and blanks the label, so
                // nothing stale from a reused row remains.
                helper?.getView<ImageView>(R.id.iv_circle)?.setImageDrawable(null)
                helper?.getView<ImageView>(R.id.iv_status)?.setImageDrawable(null)
                helper?.setTextColor(R.id.tv_status, mContext.resources.getColor(R.color.white))
                helper?.setText(R.id.tv_status, "")
            }
        }

        // The line links the rows into a timeline. With one item it stays visible; otherwise only
        // the last row hides it. With three items, position 2 gets INVISIBLE, which keeps its
        // space, and positions 0 and 1 show the line.
        if (mData.size == 1) {
            helper?.getView<ImageView>(R.id.iv_line)?.visibility = View.VISIBLE
        } else {
            if (helper?.position == mData.size - 1) {
                helper?.getView<ImageView>(R.id.iv_line)?.visibility = View.INVISIBLE
            } else {
                helper?.getView<ImageView>(R.id.iv_line)?.visibility = View.VISIBLE
            }
        }
    }
}

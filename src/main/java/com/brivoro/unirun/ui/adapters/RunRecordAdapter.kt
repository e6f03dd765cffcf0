/*
 * Binds each RunRecord to an item_run_record timeline row, showing its date, its distance in
 * kilometres, its run time in minutes, and a valid or failed style chosen by runStatus. Failed
 * rows also show the defeat reason. The connecting line image is hidden on the last row of a list
 * with more than one item. A watch view is registered so that the adapter's child-click callback
 * handles its taps.
 */
package com.brivoro.unirun.ui.adapters

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.RunRecord

import java.text.DecimalFormat

class RunRecordAdapter(data: List<RunRecord>) : BaseQuickAdapter<RunRecord, BaseViewHolder>(R.layout.item_run_record, data) {
    override fun convert(helper: BaseViewHolder?, item: RunRecord?) {
        helper?.setText(R.id.tv_date, item?.createTime)
        // The distance is divided by 1000 and shown with two decimals, so 1500 becomes 1.50,
        // before the kilometre string is appended.
        helper?.setText(R.id.tv_kilometer, DecimalFormat("0.00").format(item?.runDistance!! / 1000f) + mContext.resources.getString(R.string.test_result_km))
        helper?.setText(R.id.tv_time, item?.runTime.toString() + mContext.resources.getString(R.string.campus_run_minute))
        // Only a status of exactly "1" counts as valid; any other value, including null, gets the
        // failed styling.
        if (item?.runStatus == "1") {
            //有效
            helper?.setVisible(R.id.iv_look_record, true)
            helper?.getView<ImageView>(R.id.iv_circle)?.setImageResource(R.drawable.drawable_stroke_oval_orange)
            helper?.setText(R.id.tv_test_defeat, "")
            // The reason text is cleared and hidden because row views are reused, so a row last
            // bound to a failed record would otherwise keep showing its reason.
            helper?.getView<TextView>(R.id.tv_test_defeat)?.visibility = View.INVISIBLE
            helper?.getView<ImageView>(R.id.iv_effective)?.setImageResource(R.drawable.ic_effective)
            helper?.getView<TextView>(R.id.tv_achievement)?.setTextColor(Color.parseColor("#F57C00"))
            helper?.setText(R.id.tv_achievement, mContext.resources.getString(R.string.test_result_achievement_success))
        } else {
            //失效
            helper?.setVisible(R.id.iv_look_record, false)
            helper?.getView<ImageView>(R.id.iv_circle)?.setImageResource(R.drawable.drawable_stroke_oval_red)
            // The defeat reason is shown only on failed rows, next to the red circle and error
            // icon.
            helper?.setText(R.id.tv_test_defeat, item?.defeatedInfo)
            helper?.getView<TextView>(R.id.tv_test_defeat)?.visibility = View.VISIBLE
            helper?.getView<ImageView>(R.id.iv_effective)?.setImageResource(R.drawable.ic_error)
            helper?.getView<TextView>(R.id.tv_achievement)?.setTextColor(Color.parseColor("#FF3C63"))
            helper?.setText(R.id.tv_achievement, mContext.resources.getString(R.string.test_result_achievement_error))
        }
        if (data.size == 1) {
            //当只有一个的时候
            helper?.getView<ImageView>(R.id.iv_line)?.visibility = View.VISIBLE
        } else {
            //position  等于列表的大小减一时表示是最后一项
            if (helper?.position == data.size - 1) {
                helper.getView<ImageView>(R.id.iv_line)?.visibility = View.INVISIBLE
            } else {
                helper?.getView<ImageView>(R.id.iv_line)?.visibility = View.VISIBLE
            }
        }
        // This only registers the view for the adapter's child-click callback; the action itself
        // lives wherever that listener is set.
        helper?.addOnClickListener(R.id.rv_itemrunrecord_watch)
    }
}

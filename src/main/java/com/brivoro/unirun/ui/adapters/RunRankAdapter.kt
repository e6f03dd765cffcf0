/*
 * Binds each RankList entry to the item_rank row, showing its list position as the rank, the
 * student name, the valid run count, a major, year and class label, and the distance in
 * kilometres. The rank number is tinted by position, with separate colours for the first three
 * places and grey for every later one.
 */
package com.brivoro.unirun.ui.adapters

import android.graphics.Color
import android.text.Html

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.RankList

import java.text.DecimalFormat

class RunRankAdapter(data: List<RankList>) : BaseQuickAdapter<RankList, BaseViewHolder>(R.layout.item_rank, data) {
    override fun convert(helper: BaseViewHolder?, item: RankList?) {
        // The rank comes from indexOf, so an entry equal to an earlier one shows that earlier
        // entry's rank.
        helper?.setText(R.id.tv_rank, (data.indexOf(item) + 1).toString())
        helper?.setText(R.id.tv_name, item?.studentName)
        helper?.setText(R.id.tv_date, Html.fromHtml(item?.runValidCount?.toString() + "<font><small>次</small></font>"))
        helper?.setText(R.id.tv_school_class, item?.majorName + "" + item?.startSchool + "级" + item?.studentClass + "班")
        // The distance is divided by 1000 and shown to one decimal, so 4200 shows 4.2, and a null
        // distance shows 0.0.
        helper?.setText(R.id.tv_kilometer, DecimalFormat("0.0").format((item?.runDistance ?: 0) / 1000f) + "公里")
        // Indexes 0, 1 and 2 are the top three ranks.
        if (data.indexOf(item) == 0) {
            helper?.setTextColor(R.id.tv_rank,Color.parseColor("#F57C00"))
        } else if (data.indexOf(item) == 1) {
            helper?.setTextColor(R.id.tv_rank,Color.parseColor("#FFC000"))
        } else if (data.indexOf(item) == 2) {
            helper?.setTextColor(R.id.tv_rank,Color.parseColor("#4CD490"))
        } else {
            helper?.setTextColor(R.id.tv_rank,Color.parseColor("#AAA8A9"))
        }
    }
}

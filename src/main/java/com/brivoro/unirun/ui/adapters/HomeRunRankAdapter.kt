/*
 * Binds each ranking entry to an item_home_rank row. The entry's position in the list becomes the
 * rank number, and the row shows the name, the class line, the valid run count and the distance,
 * with "-" placeholders for counts or distances below 1. The first three positions get their own
 * rank colors and every later row gets a grey one.
 */
package com.brivoro.unirun.ui.adapters

import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.RankList
import java.text.DecimalFormat

class HomeRunRankAdapter(data: List<RankList>) : BaseQuickAdapter<RankList, BaseViewHolder>(
    R.layout.item_home_rank, data
) {
     override fun convert(helper: BaseViewHolder?, item: RankList?) {
        // indexOf matches by equality, so the rank is the position of the first equal entry plus
        // one, and the top row shows 1.
        helper?.setText(R.id.tv_rank,  "${data.indexOf(item) + 1}")
        // cl_test is shown only when both the student name and the major name are empty.
        if (TextUtils.isEmpty(item?.studentName) && TextUtils.isEmpty(item?.majorName)) {
            helper?.setVisible(R.id.cl_test, true)
        } else {
            helper?.setVisible(R.id.cl_test, false)
        }
        if (TextUtils.isEmpty(item?.studentName)) {
            helper?.setText(R.id.tv_name, "")
        } else {
            helper?.setText(R.id.tv_name, item?.studentName)
        }
        if ((item?.runValidCount ?: 0) < 1) {
            helper?.setText(R.id.tv_rank_status, Html.fromHtml("-<font><small>次</small></font>"))
        } else {
            helper?.setText(R.id.tv_rank_status, Html.fromHtml("${item?.runValidCount}<font><small>次</small></font>"))
        }
        if (TextUtils.isEmpty(item?.majorName)) {
            helper?.setText(R.id.tv_school_class, "")
        } else {
            helper?.setText(R.id.tv_school_class, "${item?.majorName} ${item?.startSchool}级${item?.studentClass}班")
        }
        if ((item?.runDistance ?: 0) < 1) {
            helper?.setText(R.id.tv_distance, "-公里")
        } else {
            // The distance is divided by 1000 and formatted to one decimal, so 1500 shows as
            // 1.5公里; values below 1 show -公里 instead.
            helper?.setText(R.id.tv_distance, "${DecimalFormat("0.0").format((item?.runDistance ?: 0) / 1000f)}公里")
        }
        if (data.indexOf(item) == 0) {
            helper?.setTextColor(R.id.tv_rank, Color.parseColor("#F57C00"))
        } else if (data.indexOf(item) == 1) {
            helper?.setTextColor(R.id.tv_rank, Color.parseColor("#FFC000"))
        } else if (data.indexOf(item) == 2) {
            helper?.setTextColor(R.id.tv_rank, Color.parseColor("#4CD490"))
        } else {
            helper?.setTextColor(R.id.tv_rank, Color.parseColor("#AAA8A9"))
        }
    }
}

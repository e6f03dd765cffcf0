/*
 * Binds a HomeClub activity to a home-screen row with its name, enrolled-over-maximum count, time
 * span and address.
 */
package com.brivoro.unirun.ui.adapters

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.HomeClub

class HomeClubAdapter(data: List<HomeClub>) : BaseQuickAdapter<HomeClub, BaseViewHolder>(R.layout.item_home_club, data) {


    override fun convert(helper: BaseViewHolder?, item: HomeClub?) {
        helper?.setText(R.id.tv_content, item?.itemName)
        // The Html markup colors the applied count orange and enlarges it, with the maximum after
        // the slash.
        helper?.setText(
            R.id.tv_num,
            Html.fromHtml("人数：<font> <font><big><font color='#FB922C'>${item?.applyStudentCount}</font>/${item?.maxStudent}</big></font>")
        )

        // Characters 11 to 15 are the HH:mm part of a yyyy-MM-dd HH:mm:ss timestamp; a shorter
        // string throws.
        val startData = item?.startTime?.substring(11, 16)
        val endData = item?.endTime?.substring(11, 16)
        helper?.setText(R.id.tv_time, "活动时间：$startData-$endData")

        helper?.setText(R.id.tv_address, "活动地点：${item?.addressDetail}")

    }
}

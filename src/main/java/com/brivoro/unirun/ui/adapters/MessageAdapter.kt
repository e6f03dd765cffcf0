/*
 * Binds push messages to item_message rows: title, content, an optional icon, an orange dot for
 * unread items, and a send time shortened to today or yesterday plus hour and minute.
 * notifyDataSetChangedByMessage marks one message read in the backing list and refreshes only that
 * row.
 */
package com.brivoro.unirun.ui.adapters

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.utils.exts.loadImage
import java.text.SimpleDateFormat
import java.util.Calendar

class MessageAdapter(data: List<Message>?) : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_message, data) {
    /**
     * serviceTime must follow this pattern, because a string that does not match makes parse
     * throw.
     */
    private val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }
    override fun convert(helper: BaseViewHolder?, item: Message?) {
        helper?.setText(R.id.tv_title, item?.title)
        helper?.setText(R.id.tv_content, item?.content)
        if (TextUtils.isEmpty(item?.imgUrl)) {
            helper?.getView<ImageView>(R.id.iv_icon)?.visibility = View.GONE
        } else {
            val icon = helper?.getView<ImageView>(R.id.iv_icon)
            icon?.visibility = View.VISIBLE
            icon?.loadImage(mContext, item?.imgUrl, R.drawable.img_default, false, 12)
        }

        // A readStatus of 1 clears the title's left drawable, and any other value shows the orange
        // dot.
        if (item?.readStatus == 1) {
            helper?.getView<TextView>(R.id.tv_title)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            helper?.getView<TextView>(R.id.tv_title)?.setCompoundDrawablesWithIntrinsicBounds(mContext.resources.getDrawable(R.drawable.drawable_orange_point), null, null, null)
        }
        val nowDate: Calendar = Calendar.getInstance()
        val day = nowDate[Calendar.DAY_OF_YEAR]
        if (!TextUtils.isEmpty(item?.serviceTime)) {
            nowDate.time = dateFormat.parse(item?.serviceTime)
            val sendDay = nowDate[Calendar.DAY_OF_YEAR]
            val tempTime = item?.serviceTime?.split(" ")?.get(1)?.split(":")
            // Only day-of-year values are compared. For a message sent at 08:30:15 the day before,
            // dayDiff is 1 and the row reads 昨天 08:30, built from the hour and minute split out of
            // serviceTime.
            val dayDiff = day - sendDay
            when (dayDiff) {
                0 -> helper?.setText(R.id.tv_time, "今天  ${tempTime?.get(0)}:${tempTime?.get(1)}")
                1 -> helper?.setText(R.id.tv_time, "昨天   ${tempTime?.get(0)}:${tempTime?.get(1)}")
                else -> helper?.setText(R.id.tv_time, item?.serviceTime)
            }
        } else {
            helper?.setText(R.id.tv_time,item?.serviceTime)
        }
    }

    /**
     * Stops at the first message whose pushId matches; a null msg or null pushId changes nothing.
     */
    fun notifyDataSetChangedByMessage(msg: Message?) {
        for ((index, m) in data.withIndex()) {
            if (msg?.pushId != null && m?.pushId == msg.pushId) {
                m.readStatus = 1
                notifyItemChanged(index)
                break
            }
        }
    }
}

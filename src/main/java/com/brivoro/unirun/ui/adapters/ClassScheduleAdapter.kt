/*
 * Binds each class to a schedule row by joining its week name and single name into one label; a
 * null item or field shows as the text null.
 */
package com.brivoro.unirun.ui.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.Class

/**
 * 课表适配器
 *
 */
class ClassScheduleAdapter(data: List<Class>?) : BaseQuickAdapter<Class, BaseViewHolder>(R.layout.item_class_schedule, data) {

    override fun convert(helper: BaseViewHolder?, item: Class?) {
        helper?.setText(R.id.tv_class_time, "${item?.weekName}${item?.singleName}")
    }

}

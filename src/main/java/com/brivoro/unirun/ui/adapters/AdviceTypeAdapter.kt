/*
 * Binds each advice type to an item_advice row by writing its name into tv_name. Nothing else on
 * the row is set.
 */
package com.brivoro.unirun.ui.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.AdviceTypeList

class AdviceTypeAdapter(data: List<AdviceTypeList>?) : BaseQuickAdapter<AdviceTypeList, BaseViewHolder>(R.layout.item_advice, data) {

    protected override fun convert(helper: BaseViewHolder?, item: AdviceTypeList?) {
        helper?.setText(R.id.tv_name, item?.name)

    }
}

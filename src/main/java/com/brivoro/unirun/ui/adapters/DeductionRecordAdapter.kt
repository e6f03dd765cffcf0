/*
 * Binds each Deduction to a row showing its date, its deduction text, and its fraction turned from
 * hundredths into a number with two decimals.
 */
package com.brivoro.unirun.ui.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.Deduction
import java.text.DecimalFormat

class DeductionRecordAdapter(data: List<Deduction>) :
    BaseQuickAdapter<Deduction, BaseViewHolder>(R.layout.item_deduction_record, data) {
    override fun convert(helper: BaseViewHolder?, item: Deduction?) {
        helper?.setText(R.id.tv_time,(item?.date))
        helper?.setText(R.id.tv_content,(item?.deduction))
        // fraction is in hundredths. Zero shows "0"; any other value shows two decimals, so 50
        // shows "0.50" and 250 shows "2.50".
        if ((item?.fraction?:0)==0)
            // A null item or a null fraction counts as 0 and lands here.
            helper?.setText(R.id.tv_status,"0")
        else
            helper?.setText(R.id.tv_status,(DecimalFormat("0.00").format((item?.fraction?:0).toFloat()/100f)))
    }
}

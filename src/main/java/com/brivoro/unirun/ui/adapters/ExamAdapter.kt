/*
 * Shows one exam result per row: item name, formatted result value, score and a grade label. The
 * result text is written once, then replaced by a branch keyed on examUnit. The grade comes from
 * score thresholds.
 */
package com.brivoro.unirun.ui.adapters

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.ExamList

class ExamAdapter(data:List<ExamList>): BaseQuickAdapter<ExamList, BaseViewHolder>(R.layout.item_esam,data) {
    override fun convert(helper: BaseViewHolder?, item: ExamList?) {
        helper?.setText(R.id.tv_exam_name,item?.examItemName)
        helper?.setText(R.id.tv_result_value,"${item?.resultValue?:"0"}${item?.examUnit}")
        helper?.setText(R.id.tv_score,"${item?.score?:0}")
        // Unit 99 hides the result entirely. Every other branch sets VISIBLE again, since a
        // recycled row may still be GONE.
        if (item?.examUnit=="99"){
            helper?.getView<TextView>(R.id.tv_result_value)?.visibility= View.GONE
            helper?.setText(R.id.tv_result_value,"")
        }else if (item?.examUnit=="分.秒"){
            if ((item?.resultValue?:"0").toInt()>60){
                helper?.getView<TextView>(R.id.tv_result_value)?.visibility= View.VISIBLE
                helper?.setText(R.id.tv_result_value,"${((item?.resultValue?:"0").toInt()/60).toString()}分${((item?.resultValue?:"0").toInt()-(item?.resultValue?:"0").toInt()/60*60).toString()}秒")
            }
            else if((item?.resultValue?:"0").toInt()==60){
                helper?.getView<TextView>(R.id.tv_result_value)?.visibility= View.VISIBLE
                helper?.setText(R.id.tv_result_value,"1分0秒")
            }
            else{
                helper?.getView<TextView>(R.id.tv_result_value)?.visibility= View.VISIBLE
                helper?.setText(R.id.tv_result_value,"0分${item?.resultValue?:0}秒")
            }
        }else{
            helper?.getView<TextView>(R.id.tv_result_value)?.visibility= View.VISIBLE
            helper?.setText(R.id.tv_result_value,"${item?.resultValue?:0}${item?.examUnit?:""}")
        }

        val score = item?.score
        if (score != null) {
            // Bands: below 60 is fail, below 80 is pass, below 90 is good, and anything else is
            // excellent. A score of 85 gives 良好, and a null score is shown as fail.
            when{
                score<60  -> {
                    helper?.setText(R.id.tv_status,"不及格")
                }
                score<80 -> {
                    helper?.setText(R.id.tv_status,"及格")
                }
                score<90 -> {
                    helper?.setText(R.id.tv_status,"良好")
                }
                else -> {
                    helper?.setText(R.id.tv_status,"优秀")
                }
            }

        } else {
            helper?.setText(R.id.tv_status,"不及格")
        }

    }
}

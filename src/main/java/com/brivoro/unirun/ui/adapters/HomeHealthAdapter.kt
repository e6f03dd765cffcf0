/*
 * Binds a HomeHealth article to a row: optional picture, title, read count, and the creation date
 * rewritten with Chinese year, month and day markers.
 */
package com.brivoro.unirun.ui.adapters

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.HomeHealth
import com.brivoro.unirun.utils.exts.loadImage

class HomeHealthAdapter(data: List<HomeHealth>) :
    BaseQuickAdapter<HomeHealth, BaseViewHolder>(R.layout.item_home_health, data) {

    override fun convert(helper: BaseViewHolder?, item: HomeHealth?) {
         // A null or empty pictureUrl hides the image. The other branch must restore VISIBLE for
         // rows reused after being hidden.
         if (TextUtils.isEmpty(item?.pictureUrl)){
             helper?.getView<ImageView>(R.id.iv_health)?.visibility = View.GONE
         }else{
             helper?.getView<ImageView>(R.id.iv_health)?.visibility = View.VISIBLE
             helper?.getView<ImageView>(R.id.iv_health)?.loadImage(
                 mContext,
                 item?.pictureUrl,
                 R.drawable.img_default,
                 false,
                 5
             )
         }
        helper?.setText(R.id.tv_content, item?.knowledgeName)
        helper?.setText(R.id.tv_read_count, "${item?.readCount.toString()} 阅读")
        // createTime must start with yyyy-MM-dd, since characters 0-3, 5-6 and 8-9 are cut out as
        // year, month and day.
        helper?.setText(
            R.id.tv_time, "${item?.createTime?.substring(0, 4)}年"
                    + "${item?.createTime?.substring(5, 7)}月"
                    + "${item?.createTime?.substring(8, 10)}日"
        )
    }
}

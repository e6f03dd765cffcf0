/*
 * Shows the photos chosen for an appeal as tiles. An item with an empty path acts as the add tile,
 * and every other item shows its image with a delete icon. Clicks on both icons go to the
 * adapter's child click listener, so the screen decides what they do.
 */
package com.brivoro.unirun.ui.adapters

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.levey.bannerlib.base.RxBannerUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.brivoro.unirun.R

/**
 * 申诉图片上传适配器
 *
 */
class AppealAdapter(data: ArrayList<Photo>) : BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.item_appeal, data) {

    override fun convert(helper: BaseViewHolder?, item: Photo?) {
        helper?.itemView?.context?.let {
            Glide.with(it)
                    .load(item?.path)
                    .into(helper.getView<ImageView>(R.id.iv_content))
        }

        // A list of exactly one item reads as a first upload, and a longer list reads as continue
        // adding.
        if (data.size == 1) {
            helper?.setText(R.id.tv_add, "上传图片")
        } else {
            helper?.setText(R.id.tv_add, "继续添加")
        }

        // An empty or null path marks the add tile, which hides delete and shows the add icon and
        // label.
        if (TextUtils.isEmpty(item?.path)) {
            helper?.getView<ImageView>(R.id.iv_del)?.visibility = View.GONE
            helper?.getView<ImageView>(R.id.iv_add)?.visibility = View.VISIBLE
            helper?.getView<TextView>(R.id.tv_add)?.visibility = View.VISIBLE
        } else {
            helper?.getView<ImageView>(R.id.iv_del)?.visibility = View.VISIBLE
            helper?.getView<ImageView>(R.id.iv_add)?.visibility = View.GONE
            helper?.getView<TextView>(R.id.tv_add)?.visibility = View.GONE
        }

        helper?.addOnClickListener(R.id.iv_add)
        helper?.addOnClickListener(R.id.iv_del)

        var layoutParams = helper?.getView<RelativeLayout>(R.id.rl_content)?.layoutParams

        // The tile at position 3 is hidden and collapsed to 0 by 0. Every other position is reset
        // to 118 by 93 dp, because a recycled view may still carry the collapsed size.
        if (helper?.position == 3) {
            helper.getView<RelativeLayout>(R.id.rl_content)?.visibility = View.GONE
            layoutParams?.height = 0
            layoutParams?.width = 0
        } else {
            helper?.getView<RelativeLayout>(R.id.rl_content)?.visibility = View.VISIBLE
            layoutParams?.height = RxBannerUtil.dp2px(93)
            layoutParams?.width = RxBannerUtil.dp2px(118)
        }

        helper?.getView<RelativeLayout>(R.id.rl_content)?.layoutParams = layoutParams

    }
}

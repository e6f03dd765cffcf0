/*
 * Lists plain strings as tappable choices in a dialog; each row shows one string and registers its
 * text view for child clicks.
 */
package com.brivoro.unirun.ui.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R

class DialogclubAdapter(data:List<String>): BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_clubchoose,data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
      helper?.setText(R.id.tv_item_clubchoose,item)
      helper?.addOnClickListener(R.id.tv_item_clubchoose)
    }
}

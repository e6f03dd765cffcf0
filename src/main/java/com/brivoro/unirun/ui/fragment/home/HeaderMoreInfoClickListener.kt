/*
 * Toggles the expanded details of the home header. A click while moreInfo is visible hides it,
 * makes address single-line and shows the down arrow. Otherwise it shows moreInfo, lets address
 * wrap with an end ellipsis and shows the up arrow.
 */
package com.brivoro.unirun.ui.fragment.home

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivoro.unirun.R

internal class HeaderMoreInfoClickListener(private val headerView: View, private val moreInfo: RelativeLayout?, private val address: TextView?) : View.OnClickListener {
    override fun onClick(v: View) {
        // When moreInfo is null, isShow is null, so the expand branch runs on every click.
        var isShow = moreInfo?.let { it.visibility == View.VISIBLE }
        if (isShow == true) {
            moreInfo?.visibility = View.GONE
            address?.setSingleLine(true)
            headerView.findViewById<ImageView>(R.id.iv_show_synopsis).setImageDrawable(headerView.resources.getDrawable(R.drawable.ic_arrow_down))
        } else {
            moreInfo?.visibility = View.VISIBLE
            address?.setSingleLine(false)
            address?.setEllipsize(TextUtils.TruncateAt.END)
            headerView.findViewById<ImageView>(R.id.iv_show_synopsis).setImageDrawable(headerView.resources.getDrawable(R.drawable.ic_arrow_up))
        }
    }
}

/*
 * Deprecated multi-type club adapter that registers one layout for each of three item types, and
 * convert branches on the holder's view type. getDayOfWeek turns 1 to 7 into 周一 to 周日, and turns
 * any other value, null included, into an empty string.
 */
package com.brivoro.unirun.ui.adapters

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R

/**
 * 我的社团
 */
@Deprecated(message = "MyClubContentAdapter")
class MyClubAdapter(data: List<MyClubMultiItem>) : BaseMultiItemQuickAdapter<MyClubMultiItem, BaseViewHolder>(data) {

    companion object {
        const val CLUB_SIGIN_UP = 1
        const val CLUB_UN_SIGIN = 2
        const val CLUB_SIGIN_UP_OTHER = 3
    }

    /**
     * Each constant must match the itemType that MyClubMultiItem reports, or that item's layout is
     * not used.
     */
    init {
        addItemType(CLUB_SIGIN_UP, R.layout.item_club_siginup)
        addItemType(CLUB_UN_SIGIN, R.layout.item_joined_club)
        addItemType(CLUB_SIGIN_UP_OTHER, R.layout.item_club_siginup_other)
    }

    override fun convert(helper: BaseViewHolder?, item: MyClubMultiItem?) {
        when (helper?.itemViewType) {
            CLUB_UN_SIGIN -> {
            }
            CLUB_SIGIN_UP -> {
            }
            CLUB_SIGIN_UP_OTHER -> {
            }
            else -> {}
        }
    }

    private fun getDayOfWeek(index: Int?): String {
        return when (index) {
            1 -> "周一"
            2 -> "周二"
            3 -> "周三"
            4 -> "周四"
            5 -> "周五"
            6 -> "周六"
            7 -> "周日"
            else -> ""
        }
    }
}

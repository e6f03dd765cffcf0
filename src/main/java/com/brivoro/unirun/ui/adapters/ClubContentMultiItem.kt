/*
 * Deprecated list entry that pairs a club activity with a details flag; it always reports item
 * type 0.
 */
package com.brivoro.unirun.ui.adapters

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.brivoro.unirun.entities.ClubActivity2

/**
 * 社团列表条目
 *
 */
@Deprecated("")
class ClubContentMultiItem(var showDetails: Boolean, var clubActivity: ClubActivity2) : MultiItemEntity {

    override fun getItemType(): Int {
        return 0
    }

}

/*
 * Wraps one ClubActivity as a multi-type list entry that always reports item type 1.
 */
package com.brivoro.unirun.ui.adapters

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.brivoro.unirun.entities.ClubActivity

class MyClubMultiItem : MultiItemEntity {

    override fun getItemType() = 1

    constructor(clubActivity: ClubActivity) {
        this.clubActivity = clubActivity
    }

    var clubActivity: ClubActivity
}

/*
 * Supplies a title and selected and unselected icon values to the tab layout library through
 * CustomTabEntity's getters.
 */
package com.brivoro.unirun.entities

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(
    var title: String,
    var selectedIcon: Int,
    var unSelectedIcon: Int
) : CustomTabEntity {

    override fun getTabUnselectedIcon() = unSelectedIcon

    override fun getTabSelectedIcon() = selectedIcon

    override fun getTabTitle() = title
}

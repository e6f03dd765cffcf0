/*
 * Change-phone screen that takes its layout from the annotation and builds its presenter with this
 * activity as the argument.
 */
package com.brivoro.unirun.ui.activity.changephone

import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation

@LayoutResAnnation(R.layout.activity_change_phone)
class ChangePhoneActivity : BaseActivity<ChangePhonePresenterImpl>() {
    /**
     * Each call builds a new presenter, so any state it holds lives only in the returned instance.
     */
    override fun setPresenter(): ChangePhonePresenterImpl = ChangePhonePresenterImpl(this)

}

/*
 * Hosts the password-change screen, taking its layout from the annotation and pairing itself with
 * a presenter built around this activity.
 */
package com.brivoro.unirun.ui.activity.changepwd

import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation

@LayoutResAnnation(R.layout.activity_change_password)
class ChangePasswordActivity: BaseActivity<ChangePasswordPresenterImpl>() {
    override fun setPresenter(): ChangePasswordPresenterImpl = ChangePasswordPresenterImpl(this)
}

/*
 * Declares the forgotten-password screen with its layout annotation and builds its presenter as a
 * ForgetPwdPresenterImpl that receives this activity.
 */
package com.brivoro.unirun.ui.activity.forgetpwd

import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.forgetpwd.ForgetPassWordInterface.ForgetPwdPresenter

@LayoutResAnnation(R.layout.activity_forget_pwd)
class ForgetPassWordActivity : BaseActivity<ForgetPwdPresenter>() {

    override fun setPresenter(): ForgetPwdPresenter {
        return ForgetPwdPresenterImpl(this)
    }
}

/*
 * Screen for user info, whose layout comes from the annotation and whose behaviour lives in a
 * UserInfoPresenterImpl made with this activity.
 */
package com.brivoro.unirun.ui.activity.userinfo

import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation

/**
 * 用户信息
 */
@LayoutResAnnation(R.layout.activity_user_info)
class UserInfoActivity : BaseActivity<UserInfoPresenterImpl>() {
    override fun setPresenter(): UserInfoPresenterImpl {
        return UserInfoPresenterImpl(this)
    }
}

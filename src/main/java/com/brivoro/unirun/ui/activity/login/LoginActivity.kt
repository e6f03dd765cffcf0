/*
 * Runs the login screen: it builds its presenter, asks ActivityStack to finish HomeActivity, sets
 * up views, window and bar colours, and shows an alert when the launching intent carries the
 * auth-failed flag. A registration result comes back through onActivityResult, which calls
 * setUnischool on the presenter and prefills the account field with the returned phone.
 */
package com.brivoro.unirun.ui.activity.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.gyf.barlibrary.ImmersionBar
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.createAlertView
import kotlinx.android.synthetic.main.activity_login.*

@LayoutResAnnation(R.layout.activity_login)
class LoginActivity : BaseActivity<LoginInterface.LoginPresenter>() {
    companion object {
        /**
         * Only results that carry this request code together with RESULT_OK are handled in
         * onActivityResult.
         */
        const val REGIST_ACTION = 20
    }

    override fun setPresenter(): LoginInterface.LoginPresenter = LoginPresenterImpl(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.finish(HomeActivity::class.java)
        (mPresenter as LoginPresenterImpl).initView()
        window.navigationBarColor = resources.getColor(R.color.white)
        // The flag defaults to false, so a normal launch shows no alert.
        if (intent.getBooleanExtra("intent_auth_failed", false)) {
            // Both callbacks are empty, so whichever button is chosen, nothing more runs here.
            createAlertView("您的帐号已在其他设备登录", object : CallBack {
                override fun ok() {

                }

                override fun cancel() {

                }

            })
        }
    }

    override fun setActivityTitle(): String {
        return resources.getString(R.string.title_activity_login)
    }

    override fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this).barColorInt(resources.getColor(R.color.white))
                .statusBarDarkFont(true, 0.2f)
                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .fitsSystemWindows(true)

        // The non-null assertion holds because mImmersionBar is assigned on the line above.
        mImmersionBar!!.init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REGIST_ACTION && resultCode == Activity.RESULT_OK) {
            mPresenter.setUnischool()
            // A missing intent or extra gives null, which becomes an empty field rather than the
            // text "null".
            val phone = data?.getStringExtra("intent_result_phone")
            et_loginAccount.setText(phone ?: "")
        }
    }

}

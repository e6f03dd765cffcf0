/*
 * Shows the registration screen, whose layout is picked by the annotation, creates its presenter,
 * and sets a white status bar with dark icons. The soft keyboard pans the content instead of
 * resizing it.
 */
package com.brivoro.unirun.ui.activity.regist

import android.view.WindowManager
import com.gyf.barlibrary.ImmersionBar
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation

@LayoutResAnnation(R.layout.activity_regist)
class RegistActivity : BaseActivity<RegistInterface.RegistPresenter>() {

    override fun setPresenter(): RegistInterface.RegistPresenter {
        return RegistPresenterImpl(this)
    }

    override fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)
            .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            .fitsSystemWindows(true)
        // The builder calls above only configure the bar; nothing is applied until init() runs.
        mImmersionBar!!.init()
    }
}

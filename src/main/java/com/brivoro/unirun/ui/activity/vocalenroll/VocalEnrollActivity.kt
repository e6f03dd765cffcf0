/*
 * Vocal enrollment screen whose layout comes from its annotation and whose presenter is built
 * here, holding a reference to this activity.
 */
package com.brivoro.unirun.ui.activity.vocalenroll

import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation

@LayoutResAnnation(R.layout.activity_vocal_enroll)
class VocalEnrollActivity : BaseActivity<VocalEnrollPresenterImpl>() {

    override fun setPresenter(): VocalEnrollPresenterImpl {
        return VocalEnrollPresenterImpl(this)
    }

}

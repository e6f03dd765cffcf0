/*
 * Institutional score screen; its layout comes from the annotation, and its presenter is created
 * with this activity passed in.
 */
package com.brivoro.unirun.ui.activity.institutionalscore

import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation

@LayoutResAnnation(R.layout.activity_institutional_score)
class InstitutionalScoreActivity : BaseActivity<InstitutionalScorePresenterImpl>() {

    override fun setPresenter(): InstitutionalScorePresenterImpl {
        return InstitutionalScorePresenterImpl(this)
    }

}

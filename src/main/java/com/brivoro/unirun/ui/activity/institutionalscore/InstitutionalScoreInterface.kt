/*
 * Score contract; the model is typed to the concrete presenter class, so it can call that class's
 * result callbacks.
 */
package com.brivoro.unirun.ui.activity.institutionalscore

import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface InstitutionalScoreInterface {

    interface InstitutionalScoreModel : BaseModel<InstitutionalScorePresenterImpl> {

        fun getResult()

    }

    interface InstitutionalScorePresenter : BasePresenter

}

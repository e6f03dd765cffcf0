/*
 * Contracts for vocal enrollment: the model exposes one vocal status request, and the presenter
 * adds nothing beyond the base presenter.
 */
package com.brivoro.unirun.ui.activity.vocalenroll

import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface VocalEnrollInterface {

    interface VocalEnrollModel : BaseModel<VocalEnrollPresenter> {
        fun getVocalSuccess()
    }

    interface VocalEnrollPresenter : BasePresenter {

    }
}

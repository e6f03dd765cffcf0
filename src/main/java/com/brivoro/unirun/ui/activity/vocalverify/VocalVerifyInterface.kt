/*
 * Contracts for vocal verification; unlike enrollment, the model here is typed on the concrete
 * presenter implementation.
 */
package com.brivoro.unirun.ui.activity.vocalverify

import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface VocalVerifyInterface {
    interface VocalVerifyModel : BaseModel<VocalVerifyPresenterImpl> {

    }

    interface VocalVerifyPresenter : BasePresenter {

    }
}

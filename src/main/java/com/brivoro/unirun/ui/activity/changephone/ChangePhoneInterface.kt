/*
 * Contract for changing a phone number. The model sends the SMS code request and the change
 * request. It reports back through success, failure and timer-start callbacks on the presenter.
 */
package com.brivoro.unirun.ui.activity.changephone

import com.brivoro.unirun.network.body.ChangePhoneBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface ChangePhoneInterface {
    interface ChangePhoneModel : BaseModel<ChangePhonePresenter> {
        fun changePhone(body: ChangePhoneBody)
        fun sendSmsForChangePhone(phoneNum: String)
    }

    interface ChangePhonePresenter : BasePresenter {
        fun onSuccess()
        /**
         * msg may be null, since callers pass a throwable's message directly.
         */
        fun changedFail(msg: String?)
        fun startSmsTimer()

    }

}

/*
 * Defines the contract for the password change: the model submits the request, and the presenter
 * receives the result through changedFail or changedSuccess.
 */
package com.brivoro.unirun.ui.activity.changepwd

import com.brivoro.unirun.network.body.ChangedPasswordBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface ChangePasswordInterface {
    interface ChangePasswordPresenter: BasePresenter {

        fun changedFail(msg: String?)

        fun changedSuccess()
    }

    interface ChangePasswordModel: BaseModel<ChangePasswordPresenter> {

        fun submitChangedPwd(body: ChangedPasswordBody)
    }
}

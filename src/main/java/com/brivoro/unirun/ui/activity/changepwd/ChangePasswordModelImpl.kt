/*
 * Sends a password-change request and reports the outcome to the presenter that created this
 * model. submitChangedPwd builds the call from the user API and sends both success and error back
 * through the presenter's callbacks.
 */
package com.brivoro.unirun.ui.activity.changepwd

import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.ChangedPasswordBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class ChangePasswordModelImpl: ChangePasswordInterface.ChangePasswordModel {
    override val mPresenter: ChangePasswordInterface.ChangePasswordPresenter

    constructor(mPresenter: ChangePasswordInterface.ChangePasswordPresenter) {
        this.mPresenter = mPresenter
    }

    override fun context(): RxAppCompatActivity = super.context()

    override fun submitChangedPwd(body: ChangedPasswordBody) {
        // The call is tied to the activity lifecycle, passed through handleResult, then given
        // schedulers. A normal result calls changedSuccess. An error goes to
        // ResponseExceptionHandler.handle, whose first callback also calls changedSuccess and
        // whose second passes e.message to changedFail.
        ApiClient.instance.userApi.changePassword(body)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ t -> mPresenter.changedSuccess() }, { e ->
                    ResponseExceptionHandler.handle(mPresenter.context, e, false,
                            { mPresenter.changedSuccess() },
                            { mPresenter.changedFail(e.message) },
                            { }
                    )
                })
    }
}

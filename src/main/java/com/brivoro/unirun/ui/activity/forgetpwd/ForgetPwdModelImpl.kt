/*
 * Issues the two password-reset requests through ApiClient's user API and hands each outcome to
 * the presenter. Each call binds to the activity lifecycle, applies
 * ResponseTransformer.handleResult and the SchedulerProvider schedulers, then subscribes. Errors
 * go to ResponseExceptionHandler, whose three callbacks choose between treating the error as
 * success, reporting a failure, or doing nothing.
 */
package com.brivoro.unirun.ui.activity.forgetpwd

import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.ResetPasswordBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.activity.forgetpwd.ForgetPassWordInterface.ForgetPwdModel
import com.brivoro.unirun.ui.activity.forgetpwd.ForgetPassWordInterface.ForgetPwdPresenter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class ForgetPwdModelImpl(override val mPresenter: ForgetPwdPresenter) : ForgetPwdModel {

    override fun context(): RxAppCompatActivity {
        return super.context()
    }

    override fun sendValiCode(phoneNum: String) {
        ApiClient.instance
                .userApi
                .sendSmsForReset(phoneNum)
                .compose(mPresenter.context.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(
                        /* onSuccess= */{
                            mPresenter.sendTimer(true)
                        },
                        /* onError= */{ throwable ->
                            ResponseExceptionHandler.handle(mPresenter.context, throwable, false, {
                                mPresenter.sendTimer(true)
                            }, {
                                mPresenter.sendTimer(false)
                                mPresenter.error(throwable.message)
                            }, {
                            })
                        })
    }

    override fun submitPassword(body: ResetPasswordBody) {
        ApiClient.instance.userApi.resetPassword(body)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(
                        /* onSuccess= */{
                            // A successful reset closes the screen.
                            mPresenter.context.finish();
                        },
                        /* onError= */{ throwable ->
                            ResponseExceptionHandler.handle(mPresenter.context, throwable, false, {
                                mPresenter.context.finish()
                            }, {
                                mPresenter.error(throwable.message)
                            }, {
                            })
                        })
    }
}

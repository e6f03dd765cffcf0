/*
 * Runs the two change-phone network calls through the user API and sends each outcome to the
 * presenter. Before subscribing, each call is bound to the lifecycle of context(), unwrapped by
 * ResponseTransformer and given schedulers by SchedulerProvider. Errors go to
 * ResponseExceptionHandler with three callbacks: the first repeats the success path, and the
 * second reports the error message.
 */
package com.brivoro.unirun.ui.activity.changephone

import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.ChangePhoneBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

class ChangePhoneModelImpl(override val mPresenter: ChangePhoneInterface.ChangePhonePresenter) : ChangePhoneInterface.ChangePhoneModel{
    override fun changePhone(body: ChangePhoneBody) {
          ApiClient.instance.userApi.changePhone(body)
                  .compose(context().bindToLifecycle())
                  .compose(ResponseTransformer.handleResult())
                  .compose(SchedulerProvider.instance.applySchedulers())
                  .subscribe({
                      mPresenter.onSuccess()
                  },{
                   // The presenter can receive onSuccess from either the normal path or this
                   // handler's first callback. Its code must therefore tolerate both routes.
                   ResponseExceptionHandler.handle(context(),it,false,{

                      mPresenter.onSuccess()
                   },
                   {
                       mPresenter.changedFail(it.message)
                   },
                           {

                           })
                  })

    }

    /**
     * A successful request starts the presenter's SMS countdown. Failures reuse changedFail, the
     * same callback used by the phone change itself.
     */
    override fun sendSmsForChangePhone(phoneNum: String) {
        ApiClient.instance.userApi.sendSmsForChangePhone(phoneNum)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                     mPresenter.startSmsTimer()
                },{
                    ResponseExceptionHandler.handle(context(),it,false,
                            {
                                mPresenter.startSmsTimer()
                            },
                            {
                                mPresenter.changedFail(it.message)
                            }
                            , {})
                })





    }


}

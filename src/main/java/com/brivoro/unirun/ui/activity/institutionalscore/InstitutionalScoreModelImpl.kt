/*
 * Fetches the current user's institutional score result and forwards it to the presenter: data
 * goes to setResultSuccess, while failures go to ResponseExceptionHandler, whose error and no-data
 * callbacks map to setResultError and setResultNull.
 */
package com.brivoro.unirun.ui.activity.institutionalscore

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

class InstitutionalScoreModelImpl(
    override val mPresenter: InstitutionalScorePresenterImpl
) : InstitutionalScoreInterface.InstitutionalScoreModel {

    /**
     * Each id falls back to 0 when it, or the user, is null; the handler is asked to toast its
     * message, and its success callback does nothing.
     */
    override fun getResult() {
        ApiClient
            .instance
            .schoolApi
            .getResult(UnirunApplication.instance().user?.userId?:0,UnirunApplication.instance().user?.schoolId?:0)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(
                { data ->
                    mPresenter.setResultSuccess(data)
                },
                { throwable ->
                    ResponseExceptionHandler.handle(
                        context(),
                        throwable,
                        isToastMsg = true,
                        onSuccess = {},
                        onError = {
                            mPresenter.setResultError()
                        },
                        noData = {
                            mPresenter.setResultNull()
                        })
                })
    }
}

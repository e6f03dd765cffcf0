/*
 * Asks the server for the current user's vocal status and acts only on failure, because the
 * success result is discarded.
 */
package com.brivoro.unirun.ui.activity.vocalenroll

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.VocalStatus
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

class VocalEnrollModelImpl(override val mPresenter: VocalEnrollInterface.VocalEnrollPresenter) : VocalEnrollInterface.VocalEnrollModel {

    override fun getVocalSuccess() {
        ApiClient
                .instance
                .vocalVerifyApi
                .getVocalSuccess(UnirunApplication.instance().user?.userId ?: 0)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult<VocalStatus>())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ _ -> }, { throwable ->
                    ResponseExceptionHandler.handle(
                            mPresenter.context,
                            throwable
                    )
                }
                )
    }
}

/*
 * Runs the appeal network calls for AppealPresenterImpl. uploadFile sends image parts and passes
 * the returned string list to uploadSuccess; signApply submits the body and passes the result to
 * appealSuccess. Both chains are bound to the activity lifecycle and unwrapped by
 * ResponseTransformer, and their errors go to ResponseExceptionHandler.
 */
package com.brivoro.unirun.ui.activity.appeal

import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.SignAppealBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import okhttp3.MultipartBody

class AppealModelImpl(override val mPresenter: AppealPresenterImpl) :
    AppealInterface.AppealModel {
    
    /**
     * 申诉资料上传
     */
    override fun uploadFile(partList: List<MultipartBody.Part>) {
        context().createWaitDialog()
        // The parts are copied into a mutable list and sent with the apply_img tag.
        ApiClient.instance.userApi.uploadFile(partList.toMutableList(), "apply_img")
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers<List<String>>())
            .subscribe({ result -> mPresenter.uploadSuccess(result) }, { ResponseExceptionHandler.handle(mPresenter.context, it) })
    }
    
    /**
     * 签约申诉
     */
    override fun signApply(body: SignAppealBody) {
        ApiClient.instance.signInApi.signApply(body)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({ result ->
                context().closeWaitDialog()
                mPresenter.appealSuccess(result)
            }, {
                // On error the handler also gets a callback that forwards its value to
                // appealSuccess, plus an empty one.
                ResponseExceptionHandler.handle(context(), it, {
                    mPresenter.appealSuccess(it)
                }, {})
            })
    }
}

/*
 * Sends the feedback screen's three requests through ApiClient's userApi and hands each result to
 * a presenter method. Every request uses the same chain in the same order. It is bound to the
 * lifecycle from context(), then passed through ResponseTransformer.handleResult, then given
 * SchedulerProvider's schedulers. Errors go to ResponseExceptionHandler.
 */
package com.brivoro.unirun.ui.activity.feedback

import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.AdviceBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import okhttp3.MultipartBody

class FeedbackModelImpl(override val mPresenter: FeedbackPresenterImpl) : FeedbackInterface.FeedbackModel {

    override fun getAdviceTypeList() {
        ApiClient.instance.userApi.getAdviceTypeList()
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(
                        { list ->
                            mPresenter.setAdviceTypeList(list)
                        },
                        { error -> ResponseExceptionHandler.handle(mPresenter.context, error) }
                )
    }

    override fun uploadFile(partList: MutableList<MultipartBody.Part>) {
        // The wait dialog opens before the upload is sent. closeWaitDialog is called only in
        // addAdvice's success handler.
        context().createWaitDialog()
        ApiClient.instance.userApi.uploadFile(partList, "unirun_advice_img")
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(
                        { list ->
                            mPresenter.uploadSuccess(list)
                        },
                        { error -> ResponseExceptionHandler.handle(mPresenter.context, error) }
                )
    }

    override fun addAdvice(body: AdviceBody) {
        ApiClient.instance.userApi.addAdvice(body)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(
                        {
                            // The dialog is closed before the presenter is told of success.
                            context().closeWaitDialog()
                            mPresenter.feedbackSuccess(it)
                        },
                        {
                            // Unlike the other requests, this handler gets two more callbacks. The
                            // first passes its argument on to feedbackSuccess, and the second does
                            // nothing.
                            ResponseExceptionHandler.handle(context(), it, {mPresenter.feedbackSuccess(it)}, {})
                        }
                )
    }

}

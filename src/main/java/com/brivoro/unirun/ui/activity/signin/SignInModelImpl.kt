/*
 * Runs the three sign-in network requests and hands each result to the presenter it was built
 * with. Every request is bound to the lifecycle of the context activity, unwrapped by
 * ResponseTransformer and scheduled by SchedulerProvider. Each request sends its errors to
 * ResponseExceptionHandler with the presenter's context.
 */
package com.brivoro.unirun.ui.activity.signin

import android.os.Handler

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.SignBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.PreUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class SignInModelImpl (override val mPresenter: SignInPresenterImpl): SignInInterface.SignInModel {
    /**
     * Only delegates to the default context from BaseModel.
     */
    override fun context(): RxAppCompatActivity {
        return super.context()
    }


    override fun getSignInTf() {
        // Without a logged-in user, the request uses student id 0.
        ApiClient.instance.signInApi.getSignInTf(UnirunApplication.instance().user?.studentId ?: 0)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                // The result is stored in preferences before the presenter receives it.
                PreUtil("sp_name_app").setValue("sp_sign_in_if", it)
                // The presenter's signIn runs 500 ms after the response arrives, not immediately.
                Handler().postDelayed({
                    mPresenter.signIn(it)
                },500)
            },{
                ResponseExceptionHandler.handle(mPresenter.context, it)
            })
    }

    override fun signInOrSignBack(body: SignBody) {
        ApiClient.instance.signInApi.signInOrSignBack(body)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                // Passes the server's result to the presenter's success.
                mPresenter.success(it)
            },{
                ResponseExceptionHandler.handle(mPresenter.context, it)
            })
    }

    override fun getApplyIntroduce() {
        ApiClient.instance.signInApi.getApplyIntroduce()
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                mPresenter.applyIntroduce(it)
            },{
                ResponseExceptionHandler.handle(mPresenter.context, it)
            })
    }


}

/*
 * Runs the registration requests and sends each result to the presenter. Every request passes
 * through the same three steps. It is bound to the activity lifecycle, the response envelope is
 * unwrapped by ResponseTransformer, and the work is moved onto the app's schedulers. Only then
 * does the result reach the presenter callbacks. Failures go to ResponseExceptionHandler, or to a
 * plain toast for the school list.
 */
package com.brivoro.unirun.ui.activity.regist

import android.widget.Toast
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.RegistBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.reactivex.functions.Consumer

class RegistModelImpl(override val mPresenter: RegistInterface.RegistPresenter) :
    RegistInterface.RegistModel {

    override fun context(): RxAppCompatActivity {
        return super.context()
    }

    override fun getSchoolList() {
        ApiClient.instance.schoolApi.getSchools()
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(Consumer {
                mPresenter.showSchoolPicker(it)
            }, Consumer {
                // A failed school list only shows the error message, so the presenter gets no
                // picker call and no empty list.
                Toast.makeText(mPresenter.context, "${it.message}", Toast.LENGTH_SHORT).show()
            })
    }

    override fun sendValiCode(phoneNum: String) {
        ApiClient.instance.userApi.sendSmsForRegister(phoneNum)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(Consumer {
                mPresenter.sendTimer(true)
            }, Consumer {
                // The handler can still report the error as a success through onSuccess, and the
                // countdown then starts as on a normal send; only onError turns it off.
                ResponseExceptionHandler.handle(
                    mPresenter.context, it,
                    onSuccess = {
                        mPresenter.sendTimer(true)
                    },

                    onError = {
                        mPresenter.sendTimer(false)
                    }
                )
            })
    }

    override fun submitRegist(body: RegistBody) {
        // The wait dialog is opened before the request starts. Only the success branch closes it
        // here.
        context().createWaitDialog()
        ApiClient.instance.userApi.regist(body)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(Consumer {
                context().closeWaitDialog()
                mPresenter.registSuccess()
            }, Consumer {
                // The toast is suppressed here because the presenter gets the raw message through
                // registFail right after.
                ResponseExceptionHandler.handle(mPresenter.context, it, isToastMsg = false)
                mPresenter.registFail(it.message)
            })
    }
}

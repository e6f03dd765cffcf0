/*
 * Makes the login screen's two network calls. Each shows a wait dialog, then passes the request
 * through lifecycle binding, result unwrapping and scheduling transformers before subscribing. The
 * school list goes to showSchool, which gets null on error. A successful login waits one second,
 * then saves the user and the account phone, opens HomeActivity, finishes the login screen and
 * sets push tags and an alias. A failed login passes the error message to loginResult.
 */
package com.brivoro.unirun.ui.activity.login

import android.content.Context
import android.os.Handler

import com.brivoro.unirun.Constants
import com.brivoro.unirun.PushAgentManager
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.UniSchool
import com.brivoro.unirun.entities.User
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.LoginBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.trello.rxlifecycle2.android.ActivityEvent

import android.app.NotificationManager

import org.jetbrains.anko.startActivity

class LoginModelImpl(override val mPresenter: LoginInterface.LoginPresenter) : LoginInterface.LoginModel {

    override fun getSchool() {
        context().createWaitDialog()
        ApiClient.instance.schoolApi.getSchools()
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    t: List<UniSchool>? ->
                    mPresenter.showSchool(t)
                    context().closeWaitDialog()
                },{
                    // On failure the presenter still gets a showSchool call, with null, before the
                    // exception handler runs.
                    e: Throwable ->
                    mPresenter.showSchool(null)
                    ResponseExceptionHandler.handle(context(), e)
                })
    }


    override fun login(body: LoginBody) {
        context().createWaitDialog()
        ApiClient.instance.userApi.loginByPassword(body)
                .compose(mPresenter.context.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    u: User ->
                    Handler().postDelayed({
                        UnirunApplication.instance().setUser(u)
                        UnirunApplication.instance().saveUser()
                        // The saved account is the phone from the submitted body, not a field of
                        // the returned user.
                        PreUtil("sp_name_app").setValue("sp_app_account",body.userPhone)
                        mPresenter.context.startActivity<HomeActivity>()
                        context().closeWaitDialog()
                        // HomeActivity is started before the login screen finishes, so the login
                        // screen does not stay beneath it.
                        mPresenter.context.finish()
                        // The first tag is the bare school id, and the others are prefixed values.
                        // For example, classId 12 gives the tag CI_12 and majorCode 080 gives
                        // MC_080.
                        PushAgentManager.getInstance(context()).resetTagAndAdd(u.schoolId.toString(), "CI_" + u.classId,"MC_"+ u.majorCode,"CC_"+u.collegeCode, "SS_"+ u.startSchool)
                        PushAgentManager.getInstance(context()).setAlias(u.userId.toString())
                        (context().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(Constants.NOTIFICATION_LOGIN)
                    }, 1000)
                },{
                    e: Throwable ->
                    ResponseExceptionHandler.handle(mPresenter.context, e, false)
                    // The exception handler is called with false, then the exception's message,
                    // which may be null, goes to the presenter.
                    mPresenter.loginResult(e.message)
                })
    }

}

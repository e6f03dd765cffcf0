/*
 * Fetches campus-run data over the network and passes the results to the presenter. Each request
 * composes, in order, a lifecycle binding from context(), ResponseTransformer's result handling
 * and SchedulerProvider's schedulers. It then subscribes with a success callback into the
 * presenter and a failure path through ResponseExceptionHandler.
 */
package com.brivoro.unirun.ui.activity.campusrun

import android.annotation.SuppressLint
import android.text.TextUtils

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

class CampusRunModelImpl(override val mPresenter: CampusRunInterface.CampusRunPresenter) : CampusRunInterface.CampusRunModel {

    @SuppressLint("CheckResult")
    override fun getVocalStatus() {
        // The user id is null when the application has no current user.
        ApiClient.instance.vocalVerifyApi.getVocalStatus(UnirunApplication.instance().user?.userId)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    // Only the exact string "1" counts as verified; any other value, including
                    // null, goes to the failure callback.
                    if (TextUtils.equals("1",it.vocalStatus)){
                        //已验证
                        mPresenter.vocalStatusSuccess()
                    }else{
                        mPresenter.vacalStatusFail()
                    }

                },{
                    ResponseExceptionHandler.handle(context(),it)
                })
    }

    @SuppressLint("CheckResult")
    override fun getSemesterRunInfo(userId: Int?, yearSemester: String?) {
        ApiClient.instance.schoolApi
                .getRunSemesterInfo(userId,yearSemester)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    // The data is set on the presenter before the content view is shown.
                    mPresenter.setSemesterRunInfo(it)
                    mPresenter.showContent()
                },{
                    // The two extra lambdas let the handler choose between showing content and
                    // showing the error view; the handler decides which one runs.
                    ResponseExceptionHandler.handle(context(),it,{
                        mPresenter.showContent()
                    },{
                        mPresenter.showError()
                    })
                })
    }
}

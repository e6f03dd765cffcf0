/*
 * Fetches the current user's run info for one semester and hands the result to the presenter, or
 * passes the error to the shared exception handler so the presenter gets no call.
 */
package com.brivoro.unirun.ui.activity.userinfo

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

class UserInfoModelImpl(override val mPresenter: UserInfoPresenterImpl) : UserInfoInterface.UserInfoModel {

    override fun getSemesterRunInfo(yearSemester: String?) {
        // The user id is null when no user is set; the stream is tied to the lifecycle from
        // context(), unwrapped by handleResult and only then given its schedulers.
        ApiClient.instance.schoolApi
                .getRunSemesterInfo(UnirunApplication.instance().user?.userId, yearSemester)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    mPresenter.setSemesterRunInfo(it)
                }, {
                    ResponseExceptionHandler.handle(context(), it)
                })
    }
}

/*
 * Sends the campus-run network requests and hands their results to the presenter. Each request is
 * bound to the fragment lifecycle, unwrapped by the response transformer and scheduled before
 * subscribing. Errors go to the shared exception handler.
 */
package com.brivoro.unirun.ui.fragment.campusrun

import android.text.TextUtils

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.SemesterRun
import com.brivoro.unirun.entities.VocalStatus
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.exts.createWaitDialog

import io.reactivex.functions.Consumer

/**
 * The presenter is required at construction because context() and rxFragment() are derived from
 * it.
 */
class CampusRunModelImpl(override val mPresenter: CampusRunInterface.CampusRunPresenter) :
    CampusRunInterface.CampusRunModel {

    /**
     * 获取声纹验证状态
     */
    override fun getVocalStatus() {
        // The dialog is created only while the fragment still has a context.
        context()?.createWaitDialog()
        ApiClient.instance.vocalVerifyApi.getVocalStatus(UnirunApplication.instance().user?.userId)
            .compose(rxFragment().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(Consumer { t: VocalStatus? ->
                if (TextUtils.equals("1", t?.vocalStatus)) {
                    // Only a vocalStatus of exactly "1" counts as success. A null response, a null
                    // field or any other value, such as "0", goes to the failure callback.
                    mPresenter.vocalStatusSuccess()
                } else {
                    mPresenter.vacalStatusFail()
                }
            }, Consumer { t: Throwable? ->
                ResponseExceptionHandler.handle(context(), t)
            })
    }

    /**
     * 获取学期跑步信息
     */
    override fun getSemesterRunInfo(userId: Int?, yearSemester: String?) {
        ApiClient.instance.schoolApi.getRunSemesterInfo(userId, yearSemester)
            .compose(rxFragment().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(Consumer { t: SemesterRun? ->
                mPresenter.setSemesterRunInfo(t!!)
                // Content is shown only after the data is set. On error, the handler receives one
                // lambda that shows content and one that shows the error view.
                mPresenter.holderView!!.showContent()
            }, Consumer { t: Throwable? ->
                ResponseExceptionHandler.handle(context(), t,
                    { mPresenter.holderView!!.showContent() },
                    { mPresenter.holderView!!.showError() })
            })
    }
}

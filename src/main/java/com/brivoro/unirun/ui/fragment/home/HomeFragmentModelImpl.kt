/*
 * Fetches home-screen data over the network with RxJava and passes the results to the presenter it
 * was built with. Each method builds one chain: API call, lifecycle binding, response unwrapping,
 * schedulers, then a subscriber that calls back into mPresenter or its holderView. No state is
 * kept between calls.
 */
package com.brivoro.unirun.ui.fragment.home

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.UserTargatInfo
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

import io.reactivex.schedulers.Schedulers

class HomeFragmentModelImpl(override val mPresenter: HomeFragmentInterface.HomeFragmentPresenter) : HomeFragmentInterface.HomeFragmentModel {


    override fun getHomeData(schoolId: Int?, studentId: Int?) {
        // Set inside flatMap and read in the final subscriber. It stays null when the target-info
        // code is not 10000, so banners still reach the view without target info.
        var userTargatInfo: UserTargatInfo? = null

        // Load the user's target info first, then chain the banner request
        ApiClient.instance.userApi.getUserTargetInfo(schoolId, studentId)
                .compose(rxFragment().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Target info skips handleResult, so a code other than 10000 does not fail the
                    // chain. Only the banner response below is unwrapped by the transformer.
                    if (it.code == 10000) {
                        userTargatInfo = it.data
                    }
                    ApiClient.instance.schoolApi.getBannerList(schoolId)
                }
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    mPresenter.setHomeData(it, userTargatInfo)
                    mPresenter.holderView?.showContent()
                }, {
                    // Any error raised in the chain, from either request or the transformers, ends
                    // up here.
                    mPresenter.holderView?.showError()
                })

    }

    override fun getMyClubActivity(pageNo: Int, schoolId: Int?, studentId: Int?) {
        ApiClient.instance
                .clubService
                .getMyClubActivityList(UnirunApplication.instance().user?.studentId,pageNo)
                .compose(mPresenter.rxFragment.bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    // Fewer than 15 items marks the last page. For example, 12 items gives
                    // isLoadNodata true, and 15 gives false.
                    mPresenter.setMyClubActivity(it, true, it.size < 15)
                }, {
                    ResponseExceptionHandler.handle(context(), it, false, {
                        mPresenter.setMyClubActivity(null, true, true)
                    }, {
                        mPresenter.setMyClubActivity(null, false, false)
                    }, {
                        mPresenter.setMyClubActivity(null, true, true)
                    })
                })
    }

    override fun getSignInTf() {
        // With no logged-in user, the request is sent with studentId 0.
        ApiClient.instance.signInApi.getSignInTf(UnirunApplication.instance().user?.studentId?:0)
                .compose(rxFragment().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ mPresenter.setSignInTf(it) }, {
                    ResponseExceptionHandler.handle(context(), it)
                })
    }


}

/*
 * Loads two paged lists of club activities from the club service for the signed-in user and passes
 * each result, or an error state, to the presenter. Each request is bound to the presenter's
 * fragment lifecycle, unwrapped by ResponseTransformer and given schedulers by SchedulerProvider,
 * in that order, before subscribing. Setters get (data, isSuccess, isLoadNodata). A page arrives
 * with isSuccess true. ResponseExceptionHandler sends each error to one of three callbacks.
 */
package com.brivoro.unirun.ui.fragment.clublist

import com.brivoro.unirun.Constants
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

class ClubListModelImpl(override val mPresenter: ClubListFragmentInterface.ClubListFragmentPresenter) : ClubListFragmentInterface.ClubListFragmentModel {
    /**
     * The student id is read with a safe call, so null goes to the service when no user is set.
     */
    override fun getMyClubActivity(pageNo: Int) {
        ApiClient.instance.clubService.getMyClubActivityList(
            UnirunApplication.instance().user?.studentId,
            pageNo
        )
            .compose(mPresenter.rxFragment.bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                // fewer than 15 items means there is nothing more to load
                mPresenter.setMyClubActivityList(it, true, it.size < Constants.PAGE_SIZE)

            }, {
                // Only onError reports failure with more data still possible. onSuccess and noData
                // both end paging as a success with an empty (null) list.
                ResponseExceptionHandler.handle(context(), it,
                    onSuccess = {
                        //塞后台异常的code处理
                        mPresenter.setMyClubActivityList(null, true, true)

                    }, onError = {
                        //塞接口异常code处理  isSuccess
                        mPresenter.setMyClubActivityList(null, false, false)
                    },
                    noData = {
                            //服务器内部异常处理
                            mPresenter.setMyClubActivityList(null, true, true)
                        })

            })
    }

    /**
     * The arguments are reordered for the service: query time, student id, school id, item id,
     * page number. If a page holds fewer items than PAGE_SIZE, isLoadNodata is true. A full page
     * leaves it false, so the next pageNo can be requested.
     */
    override fun getClubActivityListById(queryTime: String?, activityItemId: Int?, pageNo: Int) {
        ApiClient.instance.clubService.getClubActivitList(queryTime, UnirunApplication.instance().user?.studentId, UnirunApplication.instance().user?.schoolId, activityItemId, pageNo)
            .compose(mPresenter.rxFragment.bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe({
                // fewer than 15 items means there is nothing more to load
                mPresenter.setClubActivityList(it, true, it.size < Constants.PAGE_SIZE)

            }, {
                // Same three-way error mapping as the list of the user's own activities, but it
                // reports through setClubActivityList.
                ResponseExceptionHandler.handle(
                    context(), it,
                    onSuccess = {
                        //塞后台异常的code处理
                        mPresenter.setClubActivityList(null, true, true)

                    }, onError = {
                    //塞接口异常code处理  isSuccess
                    mPresenter.setClubActivityList(null, false, false)
                },
                    noData = {
                        //服务器内部异常处理
                        mPresenter.setClubActivityList(null, true, true)
                    })

            })
    }
}

/*
 * Sits between the home fragment and HomeFragmentModelImpl. Get calls from the view are forwarded
 * to the model, and the model's set callbacks are forwarded to holderView. The model is created
 * lazily on first use and receives this presenter, so each presenter has its own single model.
 */
package com.brivoro.unirun.ui.fragment.home

import com.brivoro.unirun.entities.Banner
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.entities.SignInTf
import com.brivoro.unirun.entities.UserTargatInfo
import com.brivoro.unirun.ui.IView
import com.trello.rxlifecycle2.components.support.RxFragment

class HomeFragmentPresenterImpl(override val holderView: HomeFragmentView,
                                override val rxFragment: RxFragment) : HomeFragmentInterface.HomeFragmentPresenter {
    /**
     * The lazy delegate delays construction until a get method first runs. By then holderView and
     * rxFragment are already set, and the model reads them through mPresenter.
     */
    private val modelImpl: HomeFragmentModelImpl by lazy {HomeFragmentModelImpl(this)}

    override fun getHomeData(schoolId:Int?,studentId:Int?) {
        modelImpl.getHomeData(schoolId,studentId)
    }

    override fun setHomeData(bannerList: List<Banner>, userTargatInfo: UserTargatInfo?) {
        holderView.setBannerAndUserTargetInfo(bannerList, userTargatInfo)
    }

    override fun setMyClubActivity(data: List<MyClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean) {
        holderView.setMyClubActivity(data,isSuccess,isLoadNodata)
    }

    override fun getMyClubActivityList(pageNo:Int,schoolId:Int?,studentId:Int?) {
        modelImpl.getMyClubActivity(pageNo,schoolId,studentId)
    }

    override fun getSignInTf() {
        modelImpl.getSignInTf()
    }

    override fun setSignInTf(signInTf: SignInTf) {
        holderView.setSignInTf(signInTf)
    }

    override fun onDestroy() {

    }

    /**
     * Callbacks the hosting fragment must implement to receive loaded data. clubactivity is null
     * when loading failed.
     */
    interface HomeFragmentView : IView {
        fun setBannerAndUserTargetInfo(bannerList: List<Banner>, userTargatInfo: UserTargatInfo?)

        fun setMyClubActivity(clubactivity: List<MyClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean)

        fun setSignInTf(signInTf: SignInTf)
    }
}

/*
 * Presenter that passes the fragment's list requests to a ClubListModelImpl and sends the model's
 * results unchanged to the holder view. It also declares the view contract that receives them.
 */
package com.brivoro.unirun.ui.fragment.clublist

import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.ui.IView
import com.trello.rxlifecycle2.components.support.RxFragment

class ClubListPresenterImpl(override val rxFragment: RxFragment, override val holderView: ClubListFragmentView) : ClubListFragmentInterface.ClubListFragmentPresenter {
    /**
     * Created on first request. It gets this presenter so it can read rxFragment and call back the
     * setters.
     */
    private val modelImpl: ClubListModelImpl by lazy {
        ClubListModelImpl(this)
    }

    /**
     * itemId moves ahead of pageNo to match the model's parameter order.
     */
    override fun getClubActivityList(queryTime: String?, pageNo: Int, itemId: Int?) {
        modelImpl.getClubActivityListById(queryTime, itemId, pageNo)
    }

    override fun setClubActivityList(data: List<ClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean) {
        holderView.getClubActivity(data, isSuccess, isLoadNodata)
    }

    override fun getMyClubActivityList(pageNo: Int) {
        modelImpl.getMyClubActivity(pageNo)
    }

    override fun setMyClubActivityList(data: List<MyClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean) {
        holderView.getMyClubActivity(data, isSuccess, isLoadNodata)

    }


    /**
     * Nothing is cancelled here. Each request ends through bindToLifecycle on rxFragment in the
     * model.
     */
    override fun onDestroy() {

    }


    /**
     * For both list callbacks, isSuccess false means the request failed. isLoadNodata true means
     * no further page should be requested.
     */
    interface ClubListFragmentView : IView {
        fun cancelToActivity(code: Int?, msg: String?)
        fun getClubActivity(data: List<ClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean)
        fun getMyClubActivity(data: List<MyClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean)

    }

}

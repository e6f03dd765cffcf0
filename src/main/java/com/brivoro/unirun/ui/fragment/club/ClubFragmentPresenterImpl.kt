/*
 * Passes list requests from the view to a lazily built model and forwards the model's loaded list
 * to the view through getClubProject.
 */
package com.brivoro.unirun.ui.fragment.club

import com.brivoro.unirun.entities.ClubProject
import com.brivoro.unirun.ui.IView
import com.trello.rxlifecycle2.components.support.RxFragment

class ClubFragmentPresenterImpl(override val holderView: ClubFragmentView,
                                override val rxFragment: RxFragment) : ClubFragmentInterface.ClubFragmentPresenter {

    /**
     * The model is built on first use and receives this presenter, so its result comes back
     * through setClubProjectList.
     */
    private val modelImpl: ClubFragmentModelImpl by lazy { ClubFragmentModelImpl(this) }


    override fun getClubProjectList() {
        modelImpl.getClubProjectList()
    }

    override fun setClubProjectList(clubProject: List<ClubProject>) {
        holderView.getClubProject(clubProject)
    }

    override fun onDestroy() {

    }

    /**
     * The view implements this to receive the list the presenter forwards.
     */
    interface ClubFragmentView : IView {

        fun getClubProject(clubProject: List<ClubProject>)
    }

}

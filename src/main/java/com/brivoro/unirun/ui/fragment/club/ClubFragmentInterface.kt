/*
 * Defines two contracts: a presenter that requests a list of ClubProject items and is handed the
 * loaded list, and a model that performs the request.
 */
package com.brivoro.unirun.ui.fragment.club

import com.brivoro.unirun.entities.ClubProject
import com.brivoro.unirun.ui.fragment.BaseFragmentModel
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter

interface ClubFragmentInterface {

    interface ClubFragmentPresenter : BaseFragmentPresenter {

        fun getClubProjectList()

        /**
         * The model calls this back with the list once loading succeeds.
         */
        fun setClubProjectList(clubProject: List<ClubProject>)

    }

    interface ClubFragmentModel : BaseFragmentModel<ClubFragmentPresenter> {

        fun getClubProjectList()

    }

}

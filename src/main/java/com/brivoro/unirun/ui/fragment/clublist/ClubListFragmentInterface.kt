/*
 * Declares the contracts between the club-list presenter and its model. The presenter takes page
 * requests from the view and receives results through its set methods, while the model fetches the
 * pages.
 */
package com.brivoro.unirun.ui.fragment.clublist

import com.brivoro.unirun.entities.ClubActivity2
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.ui.fragment.BaseFragmentModel
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter

interface ClubListFragmentInterface {

    interface ClubListFragmentPresenter : BaseFragmentPresenter {
        fun getMyClubActivityList(pageNo: Int)

        /**
         * A null itemId asks for all projects, which is how the fragment's all-projects mode calls
         * it.
         */
        fun getClubActivityList(queryTime: String?, pageNo: Int, itemId: Int?)

        fun setMyClubActivityList(data: List<MyClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean)

        fun setClubActivityList(data: List<ClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean)


    }

    interface ClubListFragmentModel : BaseFragmentModel<ClubListFragmentPresenter> {

        fun getMyClubActivity(pageNo: Int)

        /**
         * Takes the page number last, unlike getClubActivityList, so the arguments must be
         * reordered when forwarding.
         */
        fun getClubActivityListById(queryTime: String?, activityItemId: Int?, pageNo: Int)

    }

}

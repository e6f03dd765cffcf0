/*
 * Declares the home screen's model and presenter contract. The model is asked to fetch club
 * activities by page, home data and the sign-in state. The presenter exposes matching get calls,
 * plus set calls that take the fetched results.
 */
package com.brivoro.unirun.ui.fragment.home

import com.brivoro.unirun.entities.Banner
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.entities.SignInTf
import com.brivoro.unirun.entities.UserTargatInfo
import com.brivoro.unirun.ui.fragment.BaseFragmentModel
import com.brivoro.unirun.ui.fragment.PageBaseFragmentPresenter

interface HomeFragmentInterface {

    interface HomeFragmentModel : BaseFragmentModel<HomeFragmentPresenter> {
        /**
         * pageNo selects the page, while schoolId and studentId are nullable and may be omitted.
         */
        fun getMyClubActivity(pageNo: Int, schoolId: Int?, studentId: Int?)

        fun getHomeData(schoolId: Int?, studentId: Int?)

        fun getSignInTf()

    }

    interface HomeFragmentPresenter : PageBaseFragmentPresenter {

        fun getMyClubActivityList(pageNo: Int, schoolId: Int?, studentId: Int?)

        /**
         * data may be null and comes with the isSuccess and isLoadNodata flags.
         */
        fun setMyClubActivity(data: List<MyClubActivity2>?, isSuccess: Boolean, isLoadNodata: Boolean)

        fun getHomeData(schoolId: Int?, studentId: Int?)

        /**
         * bannerList must be non-null, while userTargatInfo may be null.
         */
        fun setHomeData(bannerList: List<Banner>, userTargatInfo: UserTargatInfo?)

        fun setSignInTf(signInTf: SignInTf)

        fun getSignInTf()

    }
}

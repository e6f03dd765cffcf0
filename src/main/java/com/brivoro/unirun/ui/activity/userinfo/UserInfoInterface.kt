/*
 * Contracts for the user info screen: a model that fetches one semester's run info, and a
 * presenter with nothing beyond BasePresenter.
 */
package com.brivoro.unirun.ui.activity.userinfo

import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface UserInfoInterface {

    interface UserInfoModel :BaseModel<UserInfoPresenterImpl> {
        fun getSemesterRunInfo(yearSemester: String?)
    }

    interface UserInfoPresenter:BasePresenter
}

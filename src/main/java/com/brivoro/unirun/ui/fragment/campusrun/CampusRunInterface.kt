/*
 * Pairs the campus-run model and presenter contracts. Both declare the same two requests, and the
 * model reports its results through the presenter's success, failure and setter callbacks.
 */
package com.brivoro.unirun.ui.fragment.campusrun

import com.brivoro.unirun.entities.SemesterRun
import com.brivoro.unirun.ui.fragment.BaseFragmentModel
import com.brivoro.unirun.ui.fragment.PageBaseFragmentPresenter

interface CampusRunInterface {

    interface CampusRunModel : BaseFragmentModel<CampusRunPresenter> {
        fun getVocalStatus()
        fun getSemesterRunInfo(userId: Int?, yearSemester: String?)
    }

    interface CampusRunPresenter : PageBaseFragmentPresenter {
        fun getVocalStatus()
        fun getSemesterRunInfo(userId: Int?, yearSemester: String?)
        fun vocalStatusSuccess()
        fun setSemesterRunInfo(semesterRun: SemesterRun)
        fun vacalStatusFail()
        fun refreshMode()
    }
}

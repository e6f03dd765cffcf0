/*
 * Contract pairing the campus-run model and presenter: the model fetches semester run info and
 * vocal status, and reports back through the presenter's setSemesterRunInfo, vocalStatusSuccess
 * and vacalStatusFail callbacks.
 */
package com.brivoro.unirun.ui.activity.campusrun

import com.brivoro.unirun.entities.SemesterRun
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.PageBasePresenter

interface CampusRunInterface {

    interface CampusRunModel : BaseModel<CampusRunPresenter>{
        fun getSemesterRunInfo(userId:Int?,yearSemester:String?)
        fun getVocalStatus()
    }

    interface CampusRunPresenter : PageBasePresenter {
        fun setRunStandardInfo()
        fun startLocation()
        fun setSemesterRunInfo(result: SemesterRun)
        fun vocalStatusSuccess()
        fun vacalStatusFail()
        fun refreshMode()
    }
}

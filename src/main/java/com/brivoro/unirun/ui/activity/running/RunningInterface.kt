/*
 * Declares what the running presenter offers (starting a run, saving a valid or invalid result
 * with its cause, recentring the map) and what the running model must do: commit the run record.
 */
package com.brivoro.unirun.ui.activity.running

import com.amap.api.maps.model.LatLng
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface RunningInterface {
    interface RunningPresenter : BasePresenter {
        fun startRun()

        fun saveRunsultValid()

        fun saveRunsultUnvalid(failCause: String?)

        fun moveToCenter(zoom: Float, center: LatLng)
    }

    interface RunningModel : BaseModel<RunningPresenter> {
        fun commitRunRecord()
    }

}

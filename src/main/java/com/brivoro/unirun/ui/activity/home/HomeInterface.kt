/*
 * Contract between the home model, which makes the home screen's network calls, and its presenter,
 * which receives their results; HomeModelImpl reports fetched messages, version info and failed
 * run submissions back through these presenter methods.
 */
package com.brivoro.unirun.ui.activity.home

import com.brivoro.unirun.data.Message
import com.brivoro.unirun.entities.UpdateApk
import com.brivoro.unirun.network.body.UpdateApkBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface HomeInterface {

    interface HomeModel : BaseModel<HomePresenter> {

        fun getWindowsMessages()

        fun commitRunRecord()

        fun getRunStandard()

        fun updateApk(body: UpdateApkBody)

    }

    interface HomePresenter : BasePresenter {

        fun getWindowsMessages(messages: List<Message>)

        fun saveRunsultValid(distance: Int, runningTime: Int?, recoreid: Long?)

        fun saveRunsultUnvalid(distance: Int, runningTime: Int?, desc: String?, recoreid: Long?)

        fun getUserInfo()

        fun updateApk(it: UpdateApk)

        /**
         * Called by the model after saving the run record has failed.
         */
        fun submitAgain()

    }
}

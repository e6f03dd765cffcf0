/*
 * Declares the attendance screen's presenter contract, which adds no members to BasePresenter.
 */
package com.brivoro.unirun.ui.activity.attendance

import com.brivoro.unirun.ui.BasePresenter

interface AttendanceInterface {
    interface AttendancePresenter : BasePresenter {

    }

}

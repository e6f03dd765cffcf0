/*
 * Pairs a registration model with its presenter. The model makes three requests (school list, SMS
 * code, registration), and each outcome comes back through a presenter callback: schools for the
 * picker, whether the SMS was sent, or success or failure.
 */
package com.brivoro.unirun.ui.activity.regist

import com.brivoro.unirun.entities.UniSchool
import com.brivoro.unirun.network.body.RegistBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface RegistInterface {
    interface RegistModel : BaseModel<RegistPresenter> {

        fun getSchoolList()

        fun sendValiCode(phoneNum: String)

        fun submitRegist(body: RegistBody)

    }

    interface RegistPresenter : BasePresenter {

        fun showSchoolPicker(schools: List<UniSchool>)

        fun sendTimer(sendSuccess: Boolean)

        fun registSuccess()

        fun registFail(msg: String?)
    }
}

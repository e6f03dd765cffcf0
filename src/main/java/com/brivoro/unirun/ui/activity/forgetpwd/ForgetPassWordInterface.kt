/*
 * Groups the contracts for the password-reset flow: the model issues the SMS-code and reset
 * requests and reports back through the presenter's callbacks.
 */
package com.brivoro.unirun.ui.activity.forgetpwd

import com.brivoro.unirun.network.body.ResetPasswordBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface ForgetPassWordInterface {

    interface ForgetPwdModel : BaseModel<ForgetPwdPresenter> {

        /**
         * 发送验证码
         */
        fun sendValiCode(phoneNum: String)

        /**
         * 提交修改密码
         */
        fun submitPassword(body: ResetPasswordBody)
    }

    interface ForgetPwdPresenter : BasePresenter {
        /**
         * Takes whether the code should count as sent; the model passes true on success.
         */
        fun sendTimer(sendSuccess: Boolean)
        fun error(msg: String?)
    }
}

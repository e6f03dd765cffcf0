/*
 * Splits login into a presenter, which handles the user's actions, and a model, which fetches
 * schools and submits credentials. The model reports back through showSchool and loginResult.
 */
package com.brivoro.unirun.ui.activity.login

import com.brivoro.unirun.entities.UniSchool
import com.brivoro.unirun.network.body.LoginBody
import com.brivoro.unirun.ui.BaseModel
import com.brivoro.unirun.ui.BasePresenter

interface LoginInterface {
    interface LoginPresenter : BasePresenter {

        /**
         * 注册
         */
        fun regist()

        /**
         * 忘记密码
         */
        fun forgetPassword()

        /**
         * 显示可选的学校列表
         */
        fun showSchool(list: List<UniSchool>?)

        /**
         * 登录
         */
        fun login()


        /**
         * 设置学校
         */
        fun setUnischool()

        /**
         * 登录结果
         */
        fun loginResult(msg: String?)
    }


    /**
     * Implementations supply the mPresenter they report results to.
     */
    interface LoginModel : BaseModel<LoginPresenter> {

        /**
         * 获取学校列表
         */
        fun getSchool()


        /**
         * 提交登录
         */
        fun login(body: LoginBody)

    }
}

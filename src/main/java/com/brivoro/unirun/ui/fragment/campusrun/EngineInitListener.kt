/*
 * Logs the result of the identity engine start-up that the presenter requests when it is built;
 * any code other than ErrorCode.SUCCESS is logged with its value.
 */
package com.brivoro.unirun.ui.fragment.campusrun

import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.orhanobut.logger.Logger

/**
 * 定义返回码 0:成功
 */
object EngineInitListener : InitListener {
    /**
     * 初始化监听。
     *
     * @param code 初始化返回码，成功返回0，否则返回错误码
     */
    override fun onInit(code: Int) {
        if (code == ErrorCode.SUCCESS) {
            Logger.e("引擎初始化成功")
        } else {
            Logger.e("引擎初始化失败，错误码：$code")
        }
    }
}

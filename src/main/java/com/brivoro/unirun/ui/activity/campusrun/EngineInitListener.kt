/*
 * Logs whether the iFlytek identity engine started, including the error code on failure; the
 * presenter passes it when creating its verifier.
 */
package com.brivoro.unirun.ui.activity.campusrun

import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.orhanobut.logger.Logger

object EngineInitListener : InitListener {
    override fun onInit(errorCode: Int) {
        if (ErrorCode.SUCCESS == errorCode) {
            Logger.e("引擎初始化成功")
        } else {
            Logger.e("引擎初始化失败，错误码：" + errorCode)
        }
    }
}

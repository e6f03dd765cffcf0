/*
 * Parameterless callback that logs a verbose message that the run-start notice succeeded.
 */
package com.brivoro.unirun.ui.activity.running

import com.orhanobut.logger.Logger

private object StartRunLog : Function0<Unit> {
    override fun invoke() {
        Logger.v("通知跑步开始成功")
    }
}

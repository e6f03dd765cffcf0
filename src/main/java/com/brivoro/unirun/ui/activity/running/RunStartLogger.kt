/*
 * Consumer that ignores its value and logs a verbose message that the run-start notice succeeded.
 */
package com.brivoro.unirun.ui.activity.running

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

private object RunStartLogger : Consumer<Any> {
    override fun accept(o: Any?) {
        Logger.v("通知跑步开始成功")
    }
}

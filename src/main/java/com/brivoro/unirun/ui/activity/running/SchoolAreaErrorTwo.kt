/*
 * Parameterless callback that posts the stored error on the default EventBus as a RunningEvent
 * carrying code 9.
 */
package com.brivoro.unirun.ui.activity.running

import com.brivoro.unirun.utils.event.RunningEvent
import org.greenrobot.eventbus.EventBus

private class SchoolAreaErrorTwo(private val error: Throwable) : Function0<Unit> {
    override fun invoke() {
        EventBus.getDefault().post(RunningEvent(9, 0, error))
    }
}

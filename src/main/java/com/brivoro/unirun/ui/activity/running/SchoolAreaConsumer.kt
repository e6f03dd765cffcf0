/*
 * Receives the school boundary array and reports it on the default EventBus. It posts event code 7
 * with the bounds when at least one exists, and code 8 when the array is null or empty.
 */
package com.brivoro.unirun.ui.activity.running

import com.brivoro.unirun.entities.SchoolBound
import com.brivoro.unirun.utils.event.RunningEvent
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

internal object SchoolAreaConsumer : Consumer<Array<SchoolBound>> {
    override fun accept(bounds: Array<SchoolBound>?) {
        if (bounds != null && bounds.isNotEmpty()) {
            EventBus.getDefault().post(RunningEvent(7, 0, bounds))
        } else {
            EventBus.getDefault().post(RunningEvent(8, 0, bounds))
        }
    }
}

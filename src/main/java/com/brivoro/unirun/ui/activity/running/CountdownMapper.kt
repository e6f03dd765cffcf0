/*
 * Turns each tick into a countdown value as 3 - tick, so ticks 0, 1 and 2 give 3, 2 and 1.
 */
package com.brivoro.unirun.ui.activity.running

import io.reactivex.functions.Function

internal object CountdownMapper : Function<Long, Long> {
    override fun apply(tick: Long): Long {
        return (2 - tick) + 1
    }
}

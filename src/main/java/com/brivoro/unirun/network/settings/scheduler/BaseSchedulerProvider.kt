/*
 * Declares the RxJava schedulers callers use, plus a transformer that fixes the subscribe and
 * observe threads of a stream.
 */
package com.brivoro.unirun.network.settings.scheduler

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

interface BaseSchedulerProvider {
    fun computation(): Scheduler

    fun io(): Scheduler

    fun ui(): Scheduler

    fun <T> applySchedulers(): ObservableTransformer<T, T>
}

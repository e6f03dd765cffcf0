/*
 * Supplies RxJava's computation and IO schedulers and the Android main thread as a lazily created,
 * process-wide singleton. applySchedulers makes upstream work subscribe on the IO pool and
 * delivers its items on the main thread.
 */
package com.brivoro.unirun.network.settings.scheduler

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulerProvider private constructor() : BaseSchedulerProvider {

    override fun computation(): Scheduler {
        return Schedulers.computation()
    }

    override fun io(): Scheduler {
        return Schedulers.io()
    }

    override fun ui(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    override fun <T> applySchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer { it -> it.subscribeOn(io()).observeOn(ui()) }
    }

    companion object {
        private var INSTANCE: SchedulerProvider? = null
        val instance: SchedulerProvider
            /**
             * The getter is synchronized, so two threads touching it first cannot each create an
             * instance.
             */
            @Synchronized get() {
                if (INSTANCE == null) {
                    INSTANCE = SchedulerProvider()
                }
                return INSTANCE!!
            }
    }
}

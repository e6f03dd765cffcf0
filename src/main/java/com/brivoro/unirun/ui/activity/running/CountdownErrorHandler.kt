/*
 * Error consumer for the countdown that ignores any throwable it receives.
 */
package com.brivoro.unirun.ui.activity.running

import io.reactivex.functions.Consumer

internal object CountdownErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable?) {

    }
}

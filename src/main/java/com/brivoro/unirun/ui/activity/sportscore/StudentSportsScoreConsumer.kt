/*
 * Handles a failed sport score request by passing the Throwable, the activity and true to
 * ResponseExceptionHandler with three callbacks: the first does nothing, the second shows the
 * error page and the third shows the empty page.
 */
package com.brivoro.unirun.ui.activity.sportscore

import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import io.reactivex.functions.Consumer

class StudentSportsScoreConsumer(private val activity: SportScoreActivity) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        ResponseExceptionHandler.handle(activity, e, true, {

        },
            {
                // The safe call skips the page change when the activity has no pageManager.
                activity.pageManager?.showError()
            },
            {
                activity.pageManager?.showEmpty()
            }
        )
    }
}

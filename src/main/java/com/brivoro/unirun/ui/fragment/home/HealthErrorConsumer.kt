/*
 * Error consumer for home requests: it passes the throwable to ResponseExceptionHandler with the
 * fragment's context and three callbacks, two of which end the refresh layout's states.
 */
package com.brivoro.unirun.ui.fragment.home

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.brivoro.unirun.R
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import io.reactivex.functions.Consumer

internal class HealthErrorConsumer(private val fragment: HomeFragment) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        ResponseExceptionHandler.handle(fragment.context, e, true, {

        }, {
            // Ends refresh as failed after 1500 ms; the !! throws if the fragment's view is gone.
            fragment.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(1500, false)
        }, {
            // Ends load-more after 300 ms as successful and marks that no more data remains.
            fragment.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(300, true, true)
        })
    }
}

/*
 * Loads the ClubProject list through ClubApi and passes it to the owning presenter; on failure it
 * shows the error message as a short toast.
 */
package com.brivoro.unirun.ui.fragment.club

import android.widget.Toast

import com.brivoro.unirun.network.ClubApi
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

class ClubFragmentModelImpl(override val mPresenter: ClubFragmentInterface.ClubFragmentPresenter) : ClubFragmentInterface.ClubFragmentModel{

    override fun getClubProjectList() {
        // The call is bound to the fragment's lifecycle, then unwrapped by ResponseTransformer and
        // given schedulers, in that order, before subscribing.
        ClubApi.getClubProject().compose(rxFragment().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ clubProject -> mPresenter.setClubProjectList(clubProject) }
                ) { throwable ->
                    val context = context() ?: return@subscribe
                    // If context() returns null the error is dropped silently, and a null message
                    // shows an empty toast.
                    Toast.makeText(context, throwable.message ?: "", Toast.LENGTH_SHORT).show()
                }
    }

}

/*
 * Holds the track screen presenter contract, which adds nothing to BasePresenter.
 */
package com.brivoro.unirun.ui.activity.track

import com.brivoro.unirun.ui.BasePresenter

interface TrackInterface {

    interface TrackPresenter : BasePresenter
}

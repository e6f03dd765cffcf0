/*
 * Empty presenter contract for the splash screen, adding nothing to BasePresenter.
 */
package com.brivoro.unirun

import com.brivoro.unirun.ui.BasePresenter

interface MainInteface {
    interface MainPresenter : BasePresenter {

    }
}

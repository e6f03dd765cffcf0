/*
 * Presenter contract: the owning RxFragment, an optional holder view, default view binding and a
 * teardown hook.
 */
package com.brivoro.unirun.ui.fragment

import butterknife.ButterKnife
import butterknife.Unbinder

import com.brivoro.unirun.ui.IView
import com.trello.rxlifecycle2.components.support.RxFragment

interface BaseFragmentPresenter {

    val rxFragment: RxFragment
    val holderView: IView?

    fun init(): Unbinder? {
        // Binds only when the holder view and its layout view both exist; otherwise it returns
        // null.
        return if (holderView != null && holderView!!.layoutView != null) {
            ButterKnife.bind(this, holderView!!.layoutView!!)
        } else {
            null
        }
    }

    fun onDestroy()
}

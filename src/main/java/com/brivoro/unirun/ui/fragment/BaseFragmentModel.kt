/*
 * Lets a model reach its presenter's RxFragment and context, so implementations only supply the
 * presenter.
 */
package com.brivoro.unirun.ui.fragment

import android.content.Context

import com.trello.rxlifecycle2.components.support.RxFragment

interface BaseFragmentModel<P : BaseFragmentPresenter> {
    val mPresenter: P

    fun context(): Context? = mPresenter.rxFragment.context
    fun rxFragment(): RxFragment = mPresenter.rxFragment
}

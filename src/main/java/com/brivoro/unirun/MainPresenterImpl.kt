/*
 * Presenter for MainActivity that adds no behaviour: init defers to BasePresenter's default, and
 * onDestroy does nothing.
 */
package com.brivoro.unirun

import butterknife.Unbinder

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class MainPresenterImpl(override val context:RxAppCompatActivity):MainInteface.MainPresenter {

    override fun init(): Unbinder? {
        return super.init()

    }

    override fun onDestroy() {

    }


}

/*
 * MVP activity base: once BaseRxActivity's onCreate has set the content view, it creates the
 * subclass's presenter and lets it bind views. On destroy it releases that binding and notifies
 * the presenter.
 */
package com.brivoro.unirun.ui

import android.os.Bundle
import butterknife.Unbinder
import com.brivoro.unirun.utils.ActivityStack

/**
 * <p>
 * MVP 模式的 Activity 基类，
 * 如果不用MVP模式 继承 BaseRxActivity即可
 * </p>
 */
abstract class BaseActivity<P : BasePresenter> : BaseRxActivity() {

    lateinit var mPresenter: P
    var mUnbinder: Unbinder? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, so the content view already exists when init binds
        // against it.
        mPresenter = setPresenter()
        mUnbinder = mPresenter.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        mUnbinder?.unbind()
        mPresenter.onDestroy()
        ActivityStack.finish(this)
    }

    /**
     * Presenter设置
     */
    abstract fun setPresenter(): P

}

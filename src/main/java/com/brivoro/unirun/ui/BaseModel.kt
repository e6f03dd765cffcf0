/*
 * Data-layer contract that reaches its activity through the presenter's context.
 */
package com.brivoro.unirun.ui

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * <p>
 * 数据模块的基类。
 *</p>
 */
interface BaseModel<out P : BasePresenter> {

    val mPresenter: P

    fun context(): RxAppCompatActivity = mPresenter.context
}

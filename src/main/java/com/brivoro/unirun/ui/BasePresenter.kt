/*
 * Presenter contract whose default init binds the presenter's ButterKnife fields to the first
 * child of the activity's content frame. It must therefore run after setContentView, while
 * onDestroy is left to implementers.
 */
package com.brivoro.unirun.ui

import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.Unbinder
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * <p>
 *     通用Presenter
 *     init 在 ContentView 设置之后绑定 Butterknife 注解
 *</p>
 */
interface BasePresenter {

    val context: RxAppCompatActivity

    fun init(): Unbinder? {
        //第一个子控件，一般就是setContentView 传入的那个控件
        return ButterKnife.bind(this,
                context.findViewById<View>(android.R.id.content)
                        .let { (it as? ViewGroup)?.getChildAt(0) }!!)
    }

    fun onDestroy()
}

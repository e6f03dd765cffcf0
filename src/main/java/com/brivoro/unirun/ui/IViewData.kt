package com.brivoro.unirun.ui

/**
 * View that switches between empty, error and normal content states.
 */
interface IViewData : IView {
    /**
     * 空视图
     */
    fun showEmpty()

    /**
     * 错误视图
     */
    fun showError()

    /**
     * 正常显示视图
     */
    fun showContent()
}

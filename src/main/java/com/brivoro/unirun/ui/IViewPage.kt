package com.brivoro.unirun.ui

/**
 * <p>
 * Pager 分页加载基类
 *</p>
 */
interface IViewPage {

    /**
     * 显示空视图
     */
    fun showEmpty()

    /**
     * 显示错误
     */
    fun showError()

    /**
     * 显示内容
     */
    fun showContent()
}

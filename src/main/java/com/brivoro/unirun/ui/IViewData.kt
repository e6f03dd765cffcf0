/*
 * Redeclares IView's empty, error and content display calls for views showing loaded data.
 */
package com.brivoro.unirun.ui

interface IViewData : IView {
    /**
     * 空视图
     */
    override fun showEmpty()

    /**
     * 错误视图
     */
    override fun showError()

    /**
     * 正常显示视图
     */
    override fun showContent()
}

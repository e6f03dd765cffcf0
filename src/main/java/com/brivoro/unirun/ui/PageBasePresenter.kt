package com.brivoro.unirun.ui

/**
 * <p>
 * Presenter基类 pager 分页
 *</p>
 */
interface PageBasePresenter : BasePresenter {

    /**
     * Same three states as IViewPage, so the presenter can switch the page view.
     */
    fun showEmpty()

    fun showError()

    fun showContent()
}

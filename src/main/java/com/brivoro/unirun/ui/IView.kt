package com.brivoro.unirun.ui

import android.content.Context
import android.view.View

/**
 * <p>
 * view 的接口
 * 使用kotlin 默认方法以来实现特定功能
 *</p>
 */
interface IView : IViewPage {

    /**
     * 获取布局视图
     */
    val layoutView: View?

    fun getViewContext(): Context? {
        // Null while there is no layout view.
        return layoutView?.context
    }
}

/*
 * A ViewPager that ignores touch, so pages change only through code.
 */
package com.brivoro.unirun.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 首页的 ViewPager：只由底部标签切换，不响应滑动。
 */
class MyViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * Children still receive touches; only paging by swipe is blocked.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?) = false

    override fun onTouchEvent(ev: MotionEvent?) = false
}

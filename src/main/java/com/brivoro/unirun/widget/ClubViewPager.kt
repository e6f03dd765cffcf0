/*
 * A ViewPager whose swiping can be switched off and on at run time.
 */
package com.brivoro.unirun.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 校团的 ViewPager，setScroll(false) 时不能滑动。
 */
class ClubViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var scroll = true

    fun setScroll(scroll: Boolean) {
        this.scroll = scroll
    }

    /**
     * With scroll false, both methods return false, so swipes never page; setCurrentItem still
     * works.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?) = scroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent?) = scroll && super.onTouchEvent(ev)
}

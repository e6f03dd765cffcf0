/*
 * Converts dp and sp to pixels and reads screen width from system metrics.
 */
package com.brivoro.unirun.utils

import android.content.res.Resources

/**
 * 屏幕尺寸换算
 */
object ScreenUtil {
    private val metrics get() = Resources.getSystem().displayMetrics

    /**
     * Adding 0.5 rounds: 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
     */
    fun dip2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    fun sp2px(sp: Float): Int = (sp * metrics.scaledDensity + 0.5f).toInt()

    fun getScreenWidth(): Int = metrics.widthPixels
}

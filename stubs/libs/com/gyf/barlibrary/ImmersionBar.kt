// Stand-in for gyf ImmersionBar: applies status-bar colour, dark font, transparent bars, fitsSystemWindows and the soft-input mode through the Activity's Window.
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.ColorUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

class ImmersionBar private constructor(private val activity: Activity) {
    private var statusColor = Color.TRANSPARENT
    private var navigationColor: Int? = null
    private var transparent = false
    private var darkFont = false
    private var darkFontAlpha = 0f
    private var fits = false
    private var keyboardEnabled = false
    private var softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    fun statusBarColor(@ColorRes color: Int) = apply { statusColor = ContextCompat.getColor(activity, color) }

    /** Colours the status and the navigation bar. */
    fun barColorInt(@ColorInt color: Int) = apply { statusColor = color; navigationColor = color }

    /** Both bars transparent, the content drawn behind them. */
    fun transparentBar() = apply {
        statusColor = Color.TRANSPARENT
        navigationColor = Color.TRANSPARENT
        transparent = true
    }

    /** Where the system cannot draw dark status-bar icons (before API 23), the bar is darkened by [alpha] instead. */
    fun statusBarDarkFont(isDarkFont: Boolean, alpha: Float) = apply { darkFont = isDarkFont; darkFontAlpha = alpha }

    fun fitsSystemWindows(fits: Boolean) = apply { this.fits = fits }

    fun keyboardEnable(enable: Boolean) = apply { keyboardEnabled = enable }

    fun keyboardEnable(enable: Boolean, mode: Int) = apply { keyboardEnabled = enable; softInputMode = mode }

    fun keyboardMode(mode: Int) = apply { softInputMode = mode }

    fun init() {
        val window = activity.window
        if (keyboardEnabled) window.setSoftInputMode(softInputMode)
        if (fits) activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.fitsSystemWindows = true
        if (Build.VERSION.SDK_INT < 21) return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var flags = window.decorView.systemUiVisibility
        if (transparent) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        var color = statusColor
        if (Build.VERSION.SDK_INT >= 23) {
            flags = if (darkFont) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else if (darkFont) {
            color = ColorUtils.blendARGB(color, Color.BLACK, darkFontAlpha)
        }
        window.decorView.systemUiVisibility = flags
        window.statusBarColor = color
        navigationColor?.let { window.navigationBarColor = it }
    }

    /** init registers no listener, so there is nothing to release. */
    fun destroy() {}

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)
    }
}

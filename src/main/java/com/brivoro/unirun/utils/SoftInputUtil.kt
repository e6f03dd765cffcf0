/*
 * Each setSoftInputListener call keeps its own last-seen state in a local captured by its layout
 * listener. hideSoftInput is independent of any instance.
 */
package com.brivoro.unirun.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.Window
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘: tells when it shows or hides, by the visible height of the window.
 */
class SoftInputUtil(private val activity: Activity) {

    interface SoftInputListener {
        fun onShow()
        fun onHide()
    }

    fun setSoftInputListener(window: Window, listener: SoftInputListener) {
        val root = window.decorView
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            root.getWindowVisibleDisplayFrame(rect)
            // Shown when more than a quarter of the window height is covered at the bottom: height
            // 2000 and visible bottom 1200 leaves 800, above 500.
            val isShown = root.height - rect.bottom > root.height / 4
            // Reports only transitions, so repeated layouts with the keyboard still up call onShow
            // once.
            if (isShown != shown) {
                shown = isShown
                if (isShown) listener.onShow() else listener.onHide()
            }
        }
    }

    companion object {
        fun hideSoftInput(context: Context) {
            // Does nothing unless context is an Activity with a focused view.
            val view = (context as? Activity)?.currentFocus ?: return
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

package com.brivoro.unirun.ui.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * requireView() of later Fragment versions (support 28 lacks it): the fragment's view, or an error when it has none.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

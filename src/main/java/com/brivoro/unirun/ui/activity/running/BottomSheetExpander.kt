/*
 * Keeps a bottom sheet fully open: when the user starts dragging it, the callback forces the given
 * behavior back to expanded, and it ignores slide offsets.
 */
package com.brivoro.unirun.ui.activity.running

import android.support.design.widget.BottomSheetBehavior
import android.view.View

class BottomSheetExpander(private val dialogBehavior: BottomSheetBehavior<*>) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {

    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Only the dragging state triggers this, so any other state change passes through
        // untouched.
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            dialogBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}

/*
 * Fills the close and OK button fields of a SiginSuccessView from the inflated success layout.
 * Each id is looked up in source with a type check. unbind only releases the binding's reference
 * to the target.
 */
package com.brivoro.unirun.ui.fragment.home

import android.support.annotation.UiThread
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import butterknife.Unbinder
import butterknife.internal.Utils

import com.brivoro.unirun.R

class `SiginupClubDialog$SiginSuccessView_ViewBinding` @UiThread constructor(target: SiginupClubDialog.SiginSuccessView, source: View) : Unbinder {

    private var target: SiginupClubDialog.SiginSuccessView? = target

    init {
        target.closeImageButton = Utils.findRequiredViewAsType(source,
                R.id.ib_close, "field 'closeImageButton'", ImageButton::class.java)
        target.okButton = Utils.findRequiredViewAsType(source,
                R.id.btn_ok, "field 'okButton'", Button::class.java)
    }

    override fun unbind() {
        // Calling unbind twice throws, because target is already null after the first call.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null
    }

}

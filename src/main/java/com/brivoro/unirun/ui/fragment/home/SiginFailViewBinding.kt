/*
 * Fills the three view fields of a SiginFailView from the inflated failure layout. The constructor
 * finds each id inside source, checks its type and assigns it. unbind only drops the binding's own
 * reference to the target.
 */
package com.brivoro.unirun.ui.fragment.home

import android.support.annotation.UiThread
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.brivoro.unirun.R

class `SiginupClubDialog$SiginFailView_ViewBinding` @UiThread constructor(target: SiginupClubDialog.SiginFailView, source: View) : Unbinder {

    private var target: SiginupClubDialog.SiginFailView? = target

    init {
        target.closeImageButton = Utils.findRequiredViewAsType(source,
                R.id.ib_close, "field 'closeImageButton'", ImageButton::class.java)
        target.failMsg = Utils.findRequiredViewAsType(source, R.id.tv_fail_msg, "field 'failMsg'", TextView::class.java)
        target.btnKnow = Utils.findRequiredViewAsType(source, R.id.btn_know, "field 'btnKnow'", TextView::class.java)
    }

    override fun unbind() {
        // A second call to unbind throws here. The views already assigned to the target's fields
        // stay assigned.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null
    }

}

/*
 * Shows a reminder, which the user cannot dismiss by pressing back or tapping outside, asking them
 * to complete their profile. Its button opens CompleteInfoActivity and its close icon cancels the
 * dialog. From construction on, the dialog is registered on the default EventBus, so a posted
 * CompleteInfoEvent dismisses it. The dismiss listener unregisters it, so registration ends on any
 * dismissal.
 */
package com.brivoro.unirun.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView

import com.brivoro.unirun.R
import com.brivoro.unirun.ui.activity.completeinfo.CompleteInfoActivity
import com.brivoro.unirun.utils.event.CompleteInfoEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk25.coroutines.onClick

class CompleteInfoDialog : Dialog {
    constructor(context: Context?, themeResId: Int) : super(context, themeResId)

    constructor(context: Context?) : this(context, 0) {
        EventBus.getDefault().register(this)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_remind_completeinfo, null)
        setContentView(dialogView)
        val btnGoComplete = dialogView.findViewById<Button>(R.id.btn_go_complete)
        val imgClose = dialogView.findViewById<ImageView>(R.id.img_close)
        btnGoComplete.onClick {
            val intent = Intent(context, CompleteInfoActivity::class.java)
            // The launched activity gets false under the key intent_complete_info.
            intent.putExtra("intent_complete_info", false)
            context?.startActivity(intent)
            // cancel goes on to dismiss, so the dismiss listener still runs and unregisters from
            // the bus.
            cancel()
        }
        imgClose.onClick {
            cancel()
        }
        setCanceledOnTouchOutside(false)
        // With back and outside taps disabled, only the two buttons or an event can close it.
        setCancelable(false)
        setOnDismissListener {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Returns this so that creating the dialog and showing it can be chained.
     */
    fun showDialog(): CompleteInfoDialog {
        show()
        return this
    }

    /**
     * Any CompleteInfoEvent posted while the dialog is registered closes it, and that also
     * unregisters it through the dismiss listener.
     */
    @Subscribe
    fun onEvent(args: CompleteInfoEvent) {
        dismiss()
    }
}

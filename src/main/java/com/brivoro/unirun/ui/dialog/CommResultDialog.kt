/*
 * Shows a popup with a transparent window background, a title, a message, and a success or failure
 * icon, all set up in the secondary constructor. Both the close button and the confirm button only
 * dismiss it, and callers call show themselves.
 */
package com.brivoro.unirun.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.brivoro.unirun.R

import org.jetbrains.anko.sdk25.coroutines.onClick

class CommResultDialog : Dialog {
    private var dialogView: View? = null

    /**
     * Theme 0 is what the other constructor passes, which makes Dialog use the context's default
     * dialog theme.
     */
    constructor(context: Context?, themeResId: Int) : super(context, themeResId)
    constructor(
        context: Context? = null,
        title: String? = null, message: String? = null, isSuccess: Boolean? = false
    ) : this(context, 0) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_comm_result, null)
        setContentView(dialogView)
        // A null title or message becomes empty text instead of the word null.
        findViewById<TextView>(R.id.tv_title_result).text = title ?: ""
        findViewById<TextView>(R.id.tv_message).text = message ?: ""
        findViewById<ImageView>(R.id.iv_result).setImageDrawable(
            dialogView!!.resources?.getDrawable(
                if (isSuccess!!) R.drawable.icon_success
                else R.drawable.icon_fail
            )
        )
        findViewById<ImageButton>(R.id.ib_close).onClick {
            dismiss()
        }
        findViewById<Button>(R.id.btn_confirm).onClick {
            dismiss()
        }
    }
}

/*
 * A dialog whose update button opens the stored download address with an ACTION_VIEW intent in a
 * new task. When mustUpdate is set, the dialog can't be cancelled, hides its cancel button and
 * stays open after the update tap. The address is read at tap time, so setDownLoadUrl must run
 * before the user taps.
 */
package com.brivoro.unirun.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.brivoro.unirun.R

/**
 * 版本更新提示：“立即更新”交给系统下载安装包；强制更新时没有“以后再说”。
 */
class UpdateDialog(context: Context, mustUpdate: Boolean) : Dialog(context) {

    private var downLoadUrl: String? = null

    init {
        setContentView(R.layout.dialog_update)
        setCancelable(!mustUpdate)
        findViewById<View>(R.id.btn_cancel).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_update).setOnClickListener {
            // FLAG_ACTIVITY_NEW_TASK lets the start work when the context is not an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downLoadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            if (!mustUpdate) dismiss()
        }
    }

    fun setUpdateContent(content: String?) {
        findViewById<TextView>(R.id.tv_update_content).text = content ?: ""
    }

    fun setDownLoadUrl(url: String?) {
        downLoadUrl = url
    }
}

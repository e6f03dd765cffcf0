/*
 * Adds a share button to the web page screen; everything else comes from BrowserActivity.
 */
package com.brivoro.unirun.ui.activity.browser

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.LayoutResAnnation

/**
 * 健康知识页：网页加分享（标题和链接交给系统分享）。
 */
@LayoutResAnnation(R.layout.activity_browser)
class Browser2Activity : BrowserActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.iv_share).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_share).setOnClickListener {
            // The title and URL extras are joined by one space, with a missing extra becoming
            // empty; a title "Tips" and no URL give "Tips ".
            val text = "${intent.getStringExtra("intent_activity_title") ?: ""} ${intent.getStringExtra("intent_broswer_url") ?: ""}"
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
        }
    }
}

/*
 * Shows the help page in a WebView and opens the feedback form from a text link. The presenter
 * this screen needs is a small anonymous object with nothing to clean up.
 */
package com.brivoro.unirun.ui.activity.helpfeedback

import android.os.Bundle
import android.webkit.WebViewClient
import com.brivoro.unirun.Constants
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.feedback.FeedbackActivity
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.activity_help_feedback.*
import org.jetbrains.anko.startActivity

/**
 * 帮助与反馈: shows the help page and leads to the feedback form.
 */
@LayoutResAnnation(R.layout.activity_help_feedback)
class HelpFeedbackActivity : BaseActivity<HelpFeedbackInterface.HelpFeedbackPresenter>() {

    /**
     * The presenter only exposes this activity as its context.
     */
    override fun setPresenter(): HelpFeedbackInterface.HelpFeedbackPresenter = object : HelpFeedbackInterface.HelpFeedbackPresenter {
        override val context: RxAppCompatActivity get() = this@HelpFeedbackActivity

        override fun onDestroy() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this client, links tapped in the help page could open in another app instead of
        // this view.
        web_view.webViewClient = WebViewClient()
        web_view.loadUrl(Constants.HELP_URL)
        tv_feedback.setOnClickListener { startActivity<FeedbackActivity>() }
    }
}

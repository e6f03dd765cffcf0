/*
 * Picks what the WebView shows from the launching intent's extras and, for a message, reports it
 * as read. The lazy message property serves both the title and onCreate. markRead runs only when
 * the message branch is chosen, and its success path posts a MessageMarkEvent for other screens.
 * Subclasses reuse webView.
 */
package com.brivoro.unirun.ui.activity.browser

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brivoro.unirun.R
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseRxActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.utils.ValidatorUtil
import com.brivoro.unirun.utils.event.MessageMarkEvent
import org.greenrobot.eventbus.EventBus

/**
 * 网页/消息详情：intent_broswer_url 网址，intent_browser_content HTML，intent_web_message 消息（打开即标记已读）。
 */
@LayoutResAnnation(R.layout.activity_browser)
open class BrowserActivity : BaseRxActivity() {

    protected val webView: WebView by lazy { findViewById<WebView>(R.id.web_view) }
    private val message: Message? by lazy { intent.getParcelableExtra<Message>("intent_web_message") }

    /**
     * Title order: explicit title extra, then the message title, then an empty title.
     */
    override fun setActivityTitle(): CharSequence? = intent.getStringExtra("intent_activity_title") ?: message?.title ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("intent_broswer_url")
        val content = intent.getStringExtra("intent_browser_content")
        val m = message
        // The URL extra wins over HTML content, which wins over a message; with none of them the
        // page stays empty.
        when {
            url != null -> webView.loadUrl(url)
            content != null -> webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
            m != null -> {
                // For contentType 3 the content is loaded as a page if it is a URL, otherwise the
                // message's url field is used.
                if (m.contentType == 3) webView.loadUrl(if (ValidatorUtil.isUrl(m.content)) m.content else m.url)
                else webView.loadDataWithBaseURL(null, m.content ?: "", "text/html", "utf-8", null)
                markRead(m)
            }
        }
    }

    /** 标记已读（提醒 sendType 2、4 走提醒接口），成功后通知列表和角标。 */
    private fun markRead(m: Message) {
        // With sendType 2 the reminder call gets pushId and "2"; any other type except 4 uses the
        // message call with pushId alone.
        val request = if (m.sendType == 2 || m.sendType == 4) ApiClient.instance.userApi.markRemindReaded(m.pushId, m.sendType.toString())
        else ApiClient.instance.userApi.markMessageReaded(m.pushId)
        // The same event is handed to the error handler as well.
        val done = { EventBus.getDefault().post(MessageMarkEvent(m)) }
        request.compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ done() }, { ResponseExceptionHandler.handle(this, it, false, done, {}, {}) })
    }
}

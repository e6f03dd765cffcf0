/*
 * Shows one paged list of messages, and a source number passed in the arguments decides which of
 * two presenter queries it runs. After the view is created, it sets up the list, the load-more
 * control and a page-state manager, then asks for page one. The model answers through
 * setAfficheMessageList or setNoticeMessageList, which append to messageData, and through
 * showContent, showEmpty or showError. The current page is kept in pageNum, which load-more raises
 * before each request. An EventBus subscription, opened in onViewCreated and closed in onDestroy,
 * passes mark events on to the adapter.
 */
package com.brivoro.unirun.ui.fragment.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.brivoro.unirun.Constants
import com.brivoro.unirun.R
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.browser.BrowserActivity
import com.brivoro.unirun.ui.activity.message.UnirunMessageActivity
import com.brivoro.unirun.ui.activity.signin.SignInActivity
import com.brivoro.unirun.ui.adapters.MessageAdapter
import com.brivoro.unirun.utils.event.MessageMarkEvent
import com.brivoro.unirun.widget.DividerItemDecoration
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager

import kotlinx.android.synthetic.main.fragment_message.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@LayoutResAnnation(R.layout.fragment_message)
class MessageFragment : BaseFragment<UnirunMessageActivity, MessageInterface.MessageFragmentPresenter>(), MessageFragmentPresenterImpl.MessageFragmentView {

    /**
     * Stays null when no arguments arrive. A Bundle without the key gives 0 from getInt, which
     * loadData treats like any value other than 1.
     */
    private var messageSource: Int? = null

    private var messageData: MutableList<Message> = mutableListOf()

    /**
     * Page index sent to the presenter, starting at 1. The model treats page 1 specially when it
     * chooses between the empty and content states.
     */
    private var pageNum = 1

    private var messageAdapter: MessageAdapter? = null

    private lateinit var pagerManager: MyPageManager

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        this.messageSource = args?.getInt("intent_msg_source")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        messageAdapter = MessageAdapter(messageData)
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_view.adapter = messageAdapter
        recycler_view.addItemDecoration(DividerItemDecoration(context!!, 0f, 0f, 10f, 0f, R.color.gray_f7))
        // Items with notifyType 2 and contentType 4 open SignInActivity; every other combination,
        // such as notifyType 2 with contentType 3, opens BrowserActivity. Both get the clicked
        // Message under "intent_web_message".
        messageAdapter?.setOnItemClickListener { _, _, position ->
            val webMessage = messageData[position]
            if (webMessage.notifyType == 2 && webMessage.contentType == 4) {
                val intent = Intent(context, SignInActivity::class.java)
                intent.putExtra("intent_web_message", webMessage)
                startActivity(intent)
            } else {
                val intent = Intent(context, BrowserActivity::class.java)
                intent.putExtra("intent_web_message", webMessage)
                context?.startActivity(intent)
            }
        }
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before loading, so the next request asks for the following page.
                pageNum++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                messageAdapter?.data?.clear()
                loadData()
            }
        })
        pagerManager = MyPageManager.init(smartRefreshLayout, true, object : MyPageListener() {
            override fun onReallyRetry() = loadData()

            override fun onEmtptyViewClicked(emptyView: View) {
                super.onEmtptyViewClicked(emptyView)
                loadData()
            }
        })
        loadData()
    }


    private fun loadData() {
        // Source 1 selects the affiche list; null or any other value, including the 0 from a
        // missing key, selects the notice list.
        if (messageSource != null && messageSource == 1) {
            mPresenter?.getAfficheMessageList(pageNum)
        } else {
            mPresenter?.getNoticeMessageList(pageNum)
        }
    }


    @Subscribe
    fun onEvent(event: MessageMarkEvent) {
        messageAdapter?.notifyDataSetChangedByMessage(event.message)
    }

    override fun setAfficheMessageList(messages: List<Message>) {
        // Ends the load-more animation after 1500 ms. It flags that there is no more data when the
        // page holds fewer than Constants.PAGE_SIZE items, so a short page stops further load-more
        // requests.
        smartRefreshLayout.finishLoadMore(1500, true, messages.size < Constants.PAGE_SIZE)
        messageData.addAll(messages)
        messageAdapter?.notifyDataSetChanged()
    }

    override fun setNoticeMessageList(messages: List<Message>) {
        // Same handling as the affiche list: the new page is appended to the existing items and
        // never replaces them.
        smartRefreshLayout.finishLoadMore(1500, true, messages.size < Constants.PAGE_SIZE)
        messageData.addAll(messages)
        messageAdapter?.notifyDataSetChanged()
    }


    override fun showContent() {
        pagerManager.showContent()
    }

    override fun showEmpty() {
        pagerManager.showEmpty()
    }

    override fun showError() {
        pagerManager.showError()
    }

    override val layoutView: View? get() {
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated, so mark events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun setPresenter(): MessageInterface.MessageFragmentPresenter? = MessageFragmentPresenterImpl(this, this)
}

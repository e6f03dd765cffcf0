/*
 * Presenter for the message screen. Page requests for affiche and notice lists go to a lazily
 * built MessageFragmentModelImpl, which is handed this presenter. The set methods pass any list
 * they receive straight to holderView.
 */
package com.brivoro.unirun.ui.fragment.message

import butterknife.Unbinder

import com.brivoro.unirun.data.Message
import com.brivoro.unirun.ui.IView
import com.trello.rxlifecycle2.components.support.RxFragment

class MessageFragmentPresenterImpl(override val holderView: MessageFragmentView,
                                   override val rxFragment: RxFragment) : MessageInterface.MessageFragmentPresenter {

    /**
     * The model is created on the first fetch call, and every later call reuses that single
     * instance.
     */
    private val modelImpl: MessageFragmentModelImpl by lazy {
        MessageFragmentModelImpl(this)
    }

    interface MessageFragmentView : IView {

        fun setAfficheMessageList(messages: List<Message>)

        fun setNoticeMessageList(messages: List<Message>)

    }

    override fun init(): Unbinder? {
        // The call is written with super<MessageInterface.MessageFragmentPresenter> so that the
        // default init from that interface is used.
        return super<MessageInterface.MessageFragmentPresenter>.init()
    }

    override fun getAfficheMessageList(pageNum: Int) {

        modelImpl.getAfficheMessageList(pageNum)

    }

    override fun getNoticeMessageList(pageNum: Int) {

        modelImpl.getNoticeMessageList(pageNum)

    }

    override fun setAfficheMessageList(messages: List<Message>) {

        holderView.setAfficheMessageList(messages)

    }

    override fun setNoticeMessageList(messages: List<Message>) {

        holderView.setNoticeMessageList(messages)

    }

    override fun onDestroy() {

    }

}

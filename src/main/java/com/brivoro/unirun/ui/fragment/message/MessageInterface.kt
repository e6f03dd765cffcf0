/*
 * Declares the message screen contract: a model that fetches affiche and notice lists by page
 * number for a MessageFragmentPresenter, and a presenter that takes the same fetch calls and
 * accepts the resulting lists through its set methods.
 */
package com.brivoro.unirun.ui.fragment.message

import com.brivoro.unirun.data.Message
import com.brivoro.unirun.ui.IView
import com.brivoro.unirun.ui.fragment.BaseFragmentModel
import com.brivoro.unirun.ui.fragment.PageBaseFragmentPresenter

interface MessageInterface {

    interface MessageModel : BaseFragmentModel<MessageFragmentPresenter> {

        fun getAfficheMessageList(pageNum: Int)

        fun getNoticeMessageList(pageNum: Int)

    }

    interface MessageFragmentPresenter : PageBaseFragmentPresenter {

        override val holderView: IView

        fun getAfficheMessageList(pageNum: Int)

        fun getNoticeMessageList(pageNum: Int)

        fun setAfficheMessageList(messages: List<Message>)

        fun setNoticeMessageList(messages: List<Message>)

    }

}

/*
 * Runs the network requests for the two message lists and reports each result to the presenter.
 * Both methods build the same chain: fetch a page, tie the subscription to the fragment lifecycle,
 * unwrap the response and apply schedulers. On success, they either show the empty state or show
 * content and hand the page to the presenter. A failure changes the view only when it happens on
 * page one.
 */
package com.brivoro.unirun.ui.fragment.message

import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider

import io.reactivex.functions.Consumer

class MessageFragmentModelImpl(override val mPresenter: MessageInterface.MessageFragmentPresenter) : MessageInterface.MessageModel {

    override fun getAfficheMessageList(pageNum: Int) {
        // bindToLifecycle from RxLifecycle disposes of the subscription when the fragment's
        // lifecycle ends, so a late response does not reach a destroyed view.
        ApiClient.instance.userApi.getMessageList(pageNum)
                .compose(rxFragment().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer {
                    // An empty first page means there are no messages at all. An empty later page,
                    // such as page 3, still shows content and appends nothing.
                    if (pageNum == 1 && it.isEmpty()) {
                        mPresenter.holderView.showEmpty()
                    } else {
                        mPresenter.holderView.showContent()
                        mPresenter.setAfficheMessageList(it)
                    }
                }, Consumer {
                    // All three callbacks do the same thing: on page 1 the empty state replaces
                    // the list, while a failed later page leaves the items already loaded in
                    // place.
                    ResponseExceptionHandler.handle(context(), it, false, {
                        if (pageNum == 1) mPresenter.holderView.showEmpty()
                    }, {
                        if (pageNum == 1) mPresenter.holderView.showEmpty()
                    }, {
                        if (pageNum == 1) mPresenter.holderView.showEmpty()
                    })
                })
    }


    override fun getNoticeMessageList(pageNum: Int) {
        ApiClient.instance.userApi.getRemindMessageList(pageNum)
                .compose(rxFragment().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer {
                    if (pageNum == 1 && it.isEmpty()) {
                        mPresenter.holderView.showEmpty()
                    } else {
                        mPresenter.holderView.showContent()
                        mPresenter.setNoticeMessageList(it)
                    }
                }, Consumer {
                    // Same failure handling as the affiche list: only a failed first page switches
                    // to the empty state.
                    ResponseExceptionHandler.handle(context(), it, false, {
                        if (pageNum == 1) mPresenter.holderView.showEmpty()
                    }, {
                        if (pageNum == 1) mPresenter.holderView.showEmpty()
                    }, {
                        if (pageNum == 1) mPresenter.holderView.showEmpty()
                    })
                })
    }
}

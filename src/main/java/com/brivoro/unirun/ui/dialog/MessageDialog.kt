/*
 * Shows one message in a dialog and handles its two buttons. The secondary constructor inflates
 * the layout and fills in the title and content. It picks a text-only or an image layout depending
 * on whether the message has an image URL. The action button opens BrowserActivity with the
 * message and the again flag, then cancels the message notification. The close button sends one of
 * two mark-as-read requests, posts a MessageMarkEvent when the request finishes, then dismisses
 * the dialog and posts a MessageEvent.
 */
package com.brivoro.unirun.ui.dialog

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import com.orhanobut.logger.Logger
import com.brivoro.unirun.Constants
import com.brivoro.unirun.R
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.activity.browser.BrowserActivity
import com.brivoro.unirun.utils.event.MessageEvent
import com.brivoro.unirun.utils.event.MessageMarkEvent
import com.brivoro.unirun.utils.exts.loadImage

import kotlinx.android.synthetic.main.dialog_message.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick

class MessageDialog : Dialog {
    private var mNoticationManager: NotificationManager? = null
    private var dialogView: View? = null

    constructor(context: Context?, themeResId: Int) : super(context, themeResId) {
        // The manager is looked up once here and stays null when no context is given; the click
        // handlers use it later through a safe call.
        mNoticationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    }

    /**
     * Delegates with theme 0, so the primary constructor has already set the notification manager
     * before any click handler can run.
     */
    constructor(context: Context? = null, message: Message?, again: Boolean) : this(context, 0) {

        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null)

        // The synthetic view properties used below are found in the dialog's content view, so this
        // call must come before they are touched.
        setContentView(dialogView!!)

        tv_message_title.text = message?.title ?: ""

        // TextUtils.isEmpty is true for both null and an empty URL. With no image, the content is
        // tab-indented and gets four lines; with an image, it is cut to two lines so the picture
        // has room.
        if (TextUtils.isEmpty(message?.imgUrl)) {
            tv_message_content.text = "\t" + (message?.content ?: "")
            tv_message_content.maxLines = 4
            tv_message_content.ellipsize = TextUtils.TruncateAt.END
            iv_message_image.visibility = View.GONE
        } else {
            tv_message_content.text = message?.content ?: ""
            tv_message_content.maxLines = 2
            tv_message_content.ellipsize = TextUtils.TruncateAt.END
            iv_message_image.loadImage(context!!, message?.imgUrl, R.drawable.img_default, false, 6)
            iv_message_image.visibility = View.VISIBLE
        }

        btn_message.onClick {
            if (context != null) {
                val intent = Intent(context, BrowserActivity::class.java)
                intent.putExtra("intent_web_message", message)
                intent.putExtra("intent_web_message_again", again)
                context.startActivity(intent)
            }

            // Cancels the message notification.
            mNoticationManager?.cancel(Constants.NOTIFICATION_MESSAGE)

            // When again is false, the dialog stays open behind the launched browser screen.
            if (again) {
                dismiss()
            }
        }

        ib_close.onClick {
            // Send types 2 and 4 call markRemindReaded with the pushId and the type as a string.
            // Every other case, including a null message, calls markMessageReaded.
            if (message != null && (message.sendType == 2 || message.sendType == 4)) {//手动关闭，标记点中信息为已读
                //标记为已读
                ApiClient.instance.userApi.markRemindReaded(message.pushId, message.sendType.toString())
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.instance.applySchedulers())
                        .subscribe({
                            EventBus.getDefault().post(MessageMarkEvent(message))
                            Logger.v("标记活动通知消息已读")
                        }, { e ->
                            ResponseExceptionHandler.handle(context, e, {
                                EventBus.getDefault().post(MessageMarkEvent(message))
                                Logger.v(e.message ?: "标记活动通知消息已读")
                            }, {
                                Logger.v("标记活动通知消息已读失败" + e.message)
                            }
                            )
                        })


            } else {
                ApiClient.instance.userApi.markMessageReaded(message?.pushId)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.instance.applySchedulers())
                        .subscribe({
                            EventBus.getDefault().post(MessageMarkEvent(message))
                            Logger.v("标记活动通知消息已读")
                        }, { e ->
                            ResponseExceptionHandler.handle(context, e, {
                                EventBus.getDefault().post(MessageMarkEvent(message))
                                Logger.v(e.message ?: "标记公告消息已读")
                            }, {
                                Logger.v(e.message ?: "标记公告消息已读失败，错误码:" + e.message)
                            }
                            )
                        })
            }

            // Dismissal does not wait for the request, so the subscription's callbacks run after
            // the dialog is gone.
            dismiss()
            // The MessageEvent code is 1 when again is true and 2 otherwise.
            if (again) {
                EventBus.getDefault().post(MessageEvent(null, 1))
            } else {
                EventBus.getDefault().post(MessageEvent(null, 2))
            }
        }
    }

}

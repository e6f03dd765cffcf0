/*
 * Runs the sign-in screen. On creation, if the intent carries a message, it marks that message
 * read on the server. It forwards lifecycle events to the map view. A back press first swaps a
 * visible success or appeal panel back to the sign-in panel, and only then posts
 * SignInEvent.REFRESH on the EventBus and closes the activity.
 */
package com.brivoro.unirun.ui.activity.signin

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.amap.api.maps.MapView
import com.orhanobut.logger.Logger
import com.brivoro.unirun.R
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.utils.event.MessageMarkEvent
import com.brivoro.unirun.utils.event.SignInEvent

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.find

@LayoutResAnnation(R.layout.activity_sign_in)
class SignInActivity : BaseActivity<SignInPresenterImpl>() {
    override fun setPresenter(): SignInPresenterImpl = SignInPresenterImpl(this)
    private var mMessage: Message? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The message is optional. When the extra is absent, mMessage stays null and no request is
        // made.
        mMessage = intent.getParcelableExtra("intent_web_message")
        mMessage?.let {
            // Only messages with sendType 2 are marked read. The type is sent to the server as a
            // string, alongside pushId.
            if (it.sendType == 2){
                // The call is bound to the activity lifecycle, its response is unwrapped by
                // ResponseTransformer, and its threads are set by SchedulerProvider.
                ApiClient.instance.userApi.markRemindReaded(mMessage?.pushId, mMessage?.sendType.toString())
                    .compose(bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.instance.applySchedulers())
                    .subscribe ({
                        // On success, subscribers of MessageMarkEvent receive the marked message.
                        EventBus.getDefault().post(MessageMarkEvent(mMessage))
                        Logger.e("标记签到活动消息已读")
                    },{
                        // handle is given two callbacks. The first posts the same MessageMarkEvent
                        // as the success path, and the second only logs the error message.
                        ResponseExceptionHandler.handle(this, it,{
                            EventBus.getDefault().post(MessageMarkEvent(mMessage))
                            Logger.v("标记签到活动消息已读")
                        },{
                            Logger.e("标记签到活动消息已读失败" + it.message)
                        })
                    })
            }
        }
        // The map view gets the saved state here. Each override below forwards its lifecycle event
        // to the same view, looked up by id every time.
        this.find<MapView>(R.id.mapView).onCreate(savedInstanceState)

    }
    override fun onResume() {
        super.onResume()
        this.find<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        this.find<MapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.find<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // If the success panel has replaced the sign-in panel, back restores the sign-in panel and
        // stays on this screen.
        if (this.find<LinearLayout>(R.id.layout_sign_in).visibility == View.GONE && this.find<LinearLayout>(R.id.layout_success).visibility == View.VISIBLE){
            this.find<LinearLayout>(R.id.layout_success).visibility = View.GONE
            this.find<LinearLayout>(R.id.layout_sign_in).visibility = View.VISIBLE
            return
        }
        // The appeal panel is handled the same way. Back leaves the screen only when neither check
        // matches.
        if (this.find<LinearLayout>(R.id.layout_sign_in).visibility == View.GONE && this.find<RelativeLayout>(R.id.layout_appeal).visibility == View.VISIBLE){
            this.find<RelativeLayout>(R.id.layout_appeal).visibility = View.GONE
            this.find<LinearLayout>(R.id.layout_sign_in).visibility = View.VISIBLE
            return
        }
        // This event is posted before the activity finishes, so it goes out on every exit made
        // through back.
        EventBus.getDefault().post(SignInEvent(SignInEvent.REFRESH))
        super.onBackPressed()
    }
}

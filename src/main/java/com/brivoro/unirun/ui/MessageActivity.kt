/*
 * The window flags let this screen appear over the keyguard and switch the display on when it
 * opens.
 */
package com.brivoro.unirun.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.activity.running.RunningActivity

/**
 * 锁屏上显示的跑步提醒（MessageReceiver 在锁屏时打开），点击回到跑步页。
 */
@LayoutResAnnation(R.layout.activity_lock_message)
class MessageActivity : BaseRxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        findViewById<View>(R.id.btn_open).setOnClickListener {
            // SINGLE_TOP reuses a RunningActivity already on top instead of stacking a new one;
            // finish drops this screen so back does not return to it.
            startActivity(Intent(this, RunningActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        }
    }
}

package com.brivoro.unirun.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.Gravity

/**
 * A one-pixel window shown while the screen is off during a run, so the process stays in the
 * foreground; ScreenManager finishes it when the screen comes back.
 */
class SinglePixelActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.START or Gravity.TOP)
        window.attributes = window.attributes.apply {
            x = 0
            y = 0
            width = 1
            height = 1
        }
        ScreenManager.getInstance(this).setSingleActivity(this)
    }
}

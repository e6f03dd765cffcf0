/*
 * Vocal verification screen with an annotated layout, an empty title and a presenter built around
 * itself. It stops the notification service whenever it is created.
 */
package com.brivoro.unirun.ui.activity.vocalverify

import android.content.Intent
import android.os.Bundle
import com.brivoro.unirun.R
import com.brivoro.unirun.service.NotificationService
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation

@LayoutResAnnation(R.layout.activity_vocal_verify)
class VocalVerifyActivity : BaseActivity<VocalVerifyPresenterImpl>() {

    override fun setPresenter(): VocalVerifyPresenterImpl {
        return VocalVerifyPresenterImpl(this)
    }

    override fun setActivityTitle(): CharSequence {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after the base onCreate on every creation, including recreation, so the
        // service is stopped each time.
        stopService(Intent(this, NotificationService::class.java))
    }

}

/*
 * Shows a result screen whose heading, body text and window title all come from string extras on
 * the launching intent. close has the View-parameter signature used by layout onClick handlers,
 * and it leaves through the normal back handling.
 */
package com.brivoro.unirun.ui.activity.success

import android.os.Bundle
import android.view.View
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseRxActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import kotlinx.android.synthetic.main.activity_success.*

@LayoutResAnnation(R.layout.activity_success)
class SuccessActivity : BaseRxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_title.text=intent.getStringExtra("intent_success_act_title")
        tv_success_content.text=intent.getStringExtra("intent_success_act_content")
    }

    // Returns null when the extra is absent.
    override fun setActivityTitle(): CharSequence? {
        return intent.getStringExtra("intent_activity_title")
    }

    fun close(view: View){
        onBackPressed()
    }
}

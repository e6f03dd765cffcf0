/*
 * Posted by CountdownAction one second after it shows "GO" on a run that is not the first. It
 * starts the run and hides the confirm layout.
 */
package com.brivoro.unirun.ui.activity.running

import android.view.View
import android.widget.RelativeLayout
import com.brivoro.unirun.R

internal class StartRunnable(private val action: CountdownAction) : Runnable {
    override fun run() {
        //开始跑步，并隐藏确认布局
        action.presenter.startRun()
        action.presenter.context.findViewById<RelativeLayout>(R.id.running_confirm).visibility = View.GONE
    }
}

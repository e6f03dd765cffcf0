/*
 * Rx Action run when the countdown finishes. It reads the first-run flag. On a first run it shows
 * a confirm button wired to ConfirmClickListener. Otherwise it shows "GO" and posts StartRunnable
 * to start the run one second later.
 */
package com.brivoro.unirun.ui.activity.running

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.brivoro.unirun.R
import com.brivoro.unirun.utils.PreUtil
import io.reactivex.functions.Action

internal class CountdownAction(val presenter: RunningPresenterImpl) : Action {
    override fun run() {
        // A missing flag and a null lookup both count as true, so a fresh install always gets the
        // confirm step.
        val isFirst = PreUtil("sp_name_app").getValue("sp_app_run_first", Boolean::class, true) as Boolean? ?: true
        if (isFirst) {
            val activity = presenter.context
            activity.findViewById<TextView>(R.id.tv_count)!!.visibility = View.GONE
            activity.findViewById<Button>(R.id.btn_confirm)!!.visibility = View.VISIBLE
            // The listener gets this action so it can reach the presenter and its activity.
            activity.findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener(ConfirmClickListener(this))
        } else {
            val activity = presenter.context
            activity.findViewById<TextView>(R.id.tv_count)!!.text = "GO"
            activity.findViewById<TextView>(R.id.tv_count).postDelayed(StartRunnable(this), 1000)
        }
    }
}

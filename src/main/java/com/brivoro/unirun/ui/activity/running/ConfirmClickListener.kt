/*
 * Click handler for the first-run confirm button, given to the button by CountdownAction. It hides
 * the button, shows "GO", and clears the first-run flag. After one second it starts the run.
 */
package com.brivoro.unirun.ui.activity.running

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivoro.unirun.R
import com.brivoro.unirun.utils.PreUtil

internal class ConfirmClickListener(private val action: CountdownAction) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = action.presenter.context
        activity.findViewById<Button>(R.id.btn_confirm)!!.visibility = View.GONE
        activity.findViewById<TextView>(R.id.tv_count)!!.visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.tv_count)!!.text = "GO"
        // Setting the flag to false sends later countdowns down CountdownAction's direct "GO"
        // branch, so the confirm step appears only once.
        PreUtil("sp_name_app").setValue("sp_app_run_first", false)
        // The delay is posted on the count view. The run starts before the confirm overlay is
        // hidden.
        activity.findViewById<TextView>(R.id.tv_count).postDelayed({
            action.presenter.startRun()
            activity.findViewById<RelativeLayout>(R.id.running_confirm).visibility = View.GONE
        }, 1000)
    }
}

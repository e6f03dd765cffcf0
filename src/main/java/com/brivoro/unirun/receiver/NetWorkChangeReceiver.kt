/*
 * Shows a short toast on every broadcast received while NetCheckUtil reports no connection (type
 * -1); when a connection exists, nothing is shown.
 */
package com.brivoro.unirun.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.brivoro.unirun.R
import com.brivoro.unirun.utils.NetCheckUtil

/**
 * 网络变化：断网时提示。
 */
class NetWorkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (NetCheckUtil().getNetworkConnectionType(context) == -1) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
        }
    }
}

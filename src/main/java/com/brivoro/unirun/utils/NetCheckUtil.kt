package com.brivoro.unirun.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * 网络检测
 */
class NetCheckUtil {
    /** The type of the active connection (ConnectivityManager.TYPE_*), or -1 with none. */
    fun getNetworkConnectionType(context: Context): Int {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return if (info != null && info.isConnected) info.type else -1
    }
}

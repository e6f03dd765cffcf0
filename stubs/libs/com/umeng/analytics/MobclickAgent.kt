// Stand-in for Umeng analytics' MobclickAgent (the served jar needs Umeng's common SDK, which is not served): no statistics are sent.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    @JvmStatic
    fun onResume(context: Context) {}

    @JvmStatic
    fun onPause(context: Context) {}
}

// Stand-in for orhanobut Logger: formats the message with its arguments and writes it to android.util.Log.
package com.orhanobut.logger

import android.util.Log
import java.util.IllegalFormatException

object Logger {
    /**
     * Writes plain lines, without the bordered box and thread info that orhanobut Logger prints.
     */
    private const val TAG = "Logger"

    @JvmStatic
    fun v(message: String, vararg args: Any?) {
        Log.v(TAG, format(message, args))
    }

    @JvmStatic
    fun e(message: String, vararg args: Any?) {
        Log.e(TAG, format(message, args))
    }

    @JvmStatic
    fun e(throwable: Throwable?, message: String, vararg args: Any?) {
        Log.e(TAG, format(message, args), throwable)
    }

    private fun format(message: String, args: Array<out Any?>): String =
            if (args.isEmpty()) message
            else try { String.format(message, *args) } catch (e: IllegalFormatException) { message }
}

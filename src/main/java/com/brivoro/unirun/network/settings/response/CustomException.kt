/*
 * Converts any throwable into an ApiException that carries one of the Code values and the original
 * message, which is the form ResponseExceptionHandler dispatches on.
 */
package com.brivoro.unirun.network.settings.response

import android.net.ParseException

import com.fasterxml.jackson.core.JsonParseException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import org.json.JSONException

object CustomException {
    fun handleException(e: Throwable): ApiException {
        // Branches are checked top to bottom. The three parse exception types share
        // LOCAL_PARSE_ERROR, and anything unmatched, such as a plain IOException, gets
        // CODE_UNKNOWN (20004).
        return when (e) {
            is JsonParseException, is JSONException, is ParseException ->
                ApiException(Code.LOCAL_PARSE_ERROR, e.message)
            is ConnectException -> ApiException(Code.LOCAL_NETWORK_ERROR, e.message)
            is SocketTimeoutException -> ApiException(Code.LOCAL_SOCKETTIMEOUT, e.message)
            is UnknownHostException -> ApiException(Code.NETWORK_UNKNOW, e.message)
            else -> ApiException(Code.CODE_UNKNOWN, e.message)
        }
    }
}

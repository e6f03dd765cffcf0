package com.brivoro.unirun.network.settings.response

/**
 * @param resultCode 错误码
 */
class ErrorException(
        var resultCode: Int,
        message: String?
) : Exception(message)

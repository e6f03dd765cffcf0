package com.brivoro.unirun.network.settings.response

/**
 * @param code 错误码
 */
class ApiException(val code: Int, message: String?) : Exception(message)

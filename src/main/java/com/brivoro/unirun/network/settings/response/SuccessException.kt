/*
 * Signals a success response with no data, carrying the success code as an error.
 */
package com.brivoro.unirun.network.settings.response

class SuccessException(var code: Int = Code.CODE_SUCCESS):
        Exception()

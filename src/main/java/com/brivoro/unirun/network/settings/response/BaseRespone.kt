package com.brivoro.unirun.network.settings.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The envelope of every answer: code 10000 is success, data the payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BaseRespone<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}

package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 支付信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OrderInfo(
    var appid: String? = "",
    var nonceStr: String? = "",
    var packageValue: String? = "",
    var partnerid: String? = "",
    var prepayid: String? = "",
    var sign: String? = "",
    var timeStamp: String? = ""
)

/*
 * One advice type read from JSON; every field has a default, so Kotlin gives it a no-argument
 * constructor, and unknown fields are skipped.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AdviceTypeList(
    var code: String? = "",
    var comtent: String? = "",
    var createTime: String? = "",
    var groupCode: String? = "",
    var informationId: Int? = 0,
    var name: String? = "",
    var orderIndex: Int? = 0,
    var status: String? = ""
)

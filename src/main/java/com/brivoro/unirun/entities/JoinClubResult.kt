package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

// 参加活动的结果js对象
@JsonIgnoreProperties(ignoreUnknown = true)
data class JoinClubResult(
        var message: String? = "",
        var status: String? = ""
)

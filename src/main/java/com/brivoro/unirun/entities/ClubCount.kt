package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 打卡统计数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ClubCount(
        var joinNum: Int? = 0,
        var validNum: Int? = 0
)

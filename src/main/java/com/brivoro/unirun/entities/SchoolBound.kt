package com.brivoro.unirun.entities

/**
 * 学校中心点   边界,   子围栏信息
 */
data class SchoolBound(
    var boundCenter: String? = "",
    var siteBound: String? = "",
    var siteName: String? = ""
)

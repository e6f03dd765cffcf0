package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 俱乐部记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ClubRecord(
        var activityName: String? = "",
        var configurationId: Int? = 0,
        var endTime: String? = "",
        var signStatus: String? = "",
        var startTime: String? = "",
        var teacherName: String? = "",
        var weekDay: Int? = 0,//周几
        var yymmdd: String? = ""//日期
)

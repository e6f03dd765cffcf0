package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Today's sign-in state of the student's club activity; times are "yyyy-MM-dd HH:mm:ss".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SignInTf(
        var activityId: Int? = null,
        // 0 未到签到时间 1 可签到 2 可签退 3 已签到、未到签退时间
        var signStatus: String? = null,
        // 1 定时活动 2 时长活动
        var activityType: String? = null,
        // 分钟
        var continueTime: Int? = null,
        var startTime: String? = null,
        var endTime: String? = null,
        var signInTime: String? = null,
        var latitude: String? = null,
        var longitude: String? = null
)

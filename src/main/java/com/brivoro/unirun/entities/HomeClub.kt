/*
 * Jackson-bound record for one club activity entry; all nine fields are nullable strings
 * defaulting to empty, including counts and times.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped, so extra input fields don't fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HomeClub(
        var activityItemId: String? = "",
        var activityName: String? = "",
        var addressDetail: String? = "",
        var applyStudentCount: String? = "",
        var clubActivityId: String? = "",// 活动的id
        var endTime: String? = "",
        var itemName: String? = "",
        var maxStudent: String? = "",
        var startTime: String? = ""
)

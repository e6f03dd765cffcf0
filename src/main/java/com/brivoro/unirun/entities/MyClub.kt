/*
 * Holds one club activity record deserialized from JSON, pairing current-activity fields with
 * next-activity fields for times, dates and student counts, all as mutable nullable properties.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped instead of failing deserialization; since every constructor
 * parameter has a default, Kotlin also emits a no-argument constructor, so absent keys keep "" or
 * 0 while an explicit JSON null stores null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated("")
data class MyClub(
    var activityName: String? = "",
    var activityStatus: String? = "",
    var addressDetail: String? = "",
    var cancelSign: String? = "",
    var clubActivityId: Int? = 0,
    var clubIntroduction: String? = "",
    var configurationTimeId: Int? = 0,
    var currentActivity: String? = "",
    var endTime: String? = "",
    var fullActivity: String? = "",
    var maxStudent: Int? = 0,
    var mmdd: String? = "",
    var nextClubActivityId: Int? = 0,
    var nextEndTime: String? = "",
    var nextHaveActivity: String? = "",
    var nextMaxStudent: Int? = 0,
    var nextMmdd: String? = "",
    var nextSignInStudent: Int? = 0,
    var nextStartTime: String? = "",
    var optionStatus: String? = "",
    var signInStudent: Int? = 0,
    var startTime: String? = "",
    var teacherName: String? = ""
)

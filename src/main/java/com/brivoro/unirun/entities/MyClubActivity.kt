/*
 * Holds one club activity record as deserialized from JSON by Jackson, with the current session's
 * date, times, capacity and sign-in count alongside a matching set of "next" fields for the
 * following session.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unrecognized JSON keys are skipped rather than failing deserialization. Every property is a
 * nullable var with an empty-string or zero default, so a key absent from the JSON keeps that
 * default, while an explicit JSON null yields null; callers must handle both.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MyClubActivity(
    @JsonProperty("activityName") var activityName: String? ="",
    @JsonProperty("activityStatus") var activityStatus: String? = "",
    @JsonProperty("addressDetail") var addressDetail: String? = "",
    @JsonProperty("cancelSign") var cancelSign: String? = "",
    @JsonProperty("clubActivityId") var clubActivityId: Int? = 0,
    @JsonProperty("clubIntroduction") var clubIntroduction: String? = "",
    @JsonProperty("configurationTimeId") var configurationTimeId: Int? = 0,
    @JsonProperty("currentActivity") var currentActivity: String? = "",
    @JsonProperty("endTime") var endTime: String? = "",
    @JsonProperty("maxStudent") var maxStudent: Int? = 0,
    @JsonProperty("mmdd") var mmdd: String? = "",
    @JsonProperty("nextClubActivityId") var nextClubActivityId: Int? = 0,
    @JsonProperty("nextEndTime") var nextEndTime: String? = "",
    @JsonProperty("nextHaveActivity") var nextHaveActivity: String? = "",
    @JsonProperty("nextMaxStudent") var nextMaxStudent: Int? = 0,
    @JsonProperty("nextMmdd") var nextMmdd: String? = "",
    @JsonProperty("nextSignInStudent") var nextSignInStudent: Int? = 0,
    @JsonProperty("nextStartTime") var nextStartTime: String? =  "",
    @JsonProperty("optionStatus") var optionStatus: String? = "",
    @JsonProperty("signInStudent") var signInStudent: Int? = 0,
    @JsonProperty("startTime") var startTime: String? = "",
    @JsonProperty("teacherName") var teacherName: String? = ""
) {

}

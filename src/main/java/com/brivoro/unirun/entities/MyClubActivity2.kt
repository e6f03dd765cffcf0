/*
 * Holds one club activity record as Jackson reads it from JSON, with each property bound to the
 * JSON key of the same name. Keys prefixed with "next" mirror unprefixed ones (id, times, mmdd,
 * student counts), so one object carries two activity slots side by side. All properties are
 * mutable and nullable, so callers can change them after parsing.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every parameter has a default, so JSON lacking any key still builds: strings become empty,
 * numbers 0, and signStatus "0". An explicit JSON null yields null instead.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MyClubActivity2(
    @JsonProperty("activityName")
    var activityName: String? = "",
    @JsonProperty("activityStatus")
    var activityStatus: String? = "",
    @JsonProperty("addressDetail")
    var addressDetail: String? = "",
    @JsonProperty("cancelSign")
    var cancelSign: String? = "",
    @JsonProperty("clubActivityId")
    var clubActivityId: Int? = 0,
    @JsonProperty("clubIntroduction")
    var clubIntroduction: String? = "",
    @JsonProperty("configurationTimeId")
    var configurationTimeId: Int? = 0,
    @JsonProperty("currentActivity")
    var currentActivity: String? = "",
    @JsonProperty("endTime")
    var endTime: String? = "",
    @JsonProperty("maxStudent")
    var maxStudent: Int? = 0,
    @JsonProperty("mmdd")
    var mmdd: String? = "",
    @JsonProperty("nextClubActivityId")
    var nextClubActivityId: Int? = 0,
    @JsonProperty("nextEndTime")
    var nextEndTime: String? = "",
    @JsonProperty("nextHaveActivity")
    var nextHaveActivity: String? = "",
    @JsonProperty("nextMaxStudent")
    var nextMaxStudent: Int? = 0,
    @JsonProperty("nextMmdd")
    var nextMmdd: String? = "",
    @JsonProperty("nextSignInStudent")
    var nextSignInStudent: Int? = 0,
    @JsonProperty("nextStartTime")
    var nextStartTime: String? = "",
    @JsonProperty("optionStatus")
    var optionStatus: String? = "",
    @JsonProperty("signInStudent")
    var signInStudent: Int? = 0,
    @JsonProperty("startTime")
    var startTime: String? = "",
    @JsonProperty("teacherName")
    var teacherName: String? = "",
    @JsonProperty("signStatus")
    var signStatus: String? = "0"
)

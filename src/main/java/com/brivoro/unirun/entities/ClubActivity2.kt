package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON fields are dropped instead of failing. A missing signStatus stays "0"; other missing
 * fields default to empty or 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ClubActivity2(
    @JsonProperty("activityName")
    var activityName: String? = "",
    @JsonProperty("addressDetail")
    var addressDetail: String? = "",
    @JsonProperty("cancelSign")
    var cancelSign: String? = "",
    @JsonProperty("clubActivityId")
    var clubActivityId: Int? = 0,
    @JsonProperty("clubIntroduction")
    var clubIntroduction: String? = "",
    @JsonProperty("endTime")
    var endTime: String? = "",
    @JsonProperty("fullActivity")
    var fullActivity: String? = "",
    @JsonProperty("maxStudent")
    var maxStudent: Int? = 0,
    @JsonProperty("optionStatus")
    var optionStatus: String? = "",
    @JsonProperty("signInStudent")
    var signInStudent: Int? = 0,
    @JsonProperty("startTime")
    var startTime: String? = "",
    @JsonProperty("teacherName")
    var teacherName: String? = "",
    @JsonProperty("signStatus")
    var signStatus: String? = "0",
)

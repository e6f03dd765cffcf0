/*
 * Carries one club activity entry as mutable data that Jackson fills in from JSON, with its start
 * and end times kept as raw strings rather than parsed.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each JsonProperty names the same key as its property, so the JSON mapping is spelled out
 * explicitly. Unknown keys are ignored, and absent ones keep the 0 or empty-string defaults. The
 * class is marked deprecated, so Kotlin flags any use of it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Deprecated("")
data class ClubActivity(
        @JsonProperty("activityName") var activityName: String? = "",
        @JsonProperty("addressDetail") var addressDetail: String? = "",
        @JsonProperty("cancelSign") var cancelSign: String? = "",
        @JsonProperty("clubActivityId") var clubActivityId: Int? = 0,
        @JsonProperty("clubIntroduction") var clubIntroduction: String? = "",
        @JsonProperty("endTime") var endTime: String? = "",
        @JsonProperty("fullActivity") var fullActivity: String? = "",
        @JsonProperty("maxStudent") var maxStudent: Int? = 0,
        @JsonProperty("optionStatus") var optionStatus: String? = "",
        @JsonProperty("signInStudent") var signInStudent: Int? = 0,
        @JsonProperty("startTime") var startTime: String? = "",
        @JsonProperty("teacherName") var teacherName: String? = ""
)

/*
 * Maps one club activity slot from JSON through Jackson, carrying its times, capacity, sign-in
 * count and sign status plus a weekday number and a yymmdd date string.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Any field missing from the JSON keeps its default: an empty string, or 0 for the numeric fields,
 * and signStatus also falls back to an empty string here.
 */
@Deprecated("")
@JsonIgnoreProperties(ignoreUnknown = true)
data class ClubActivityItem(
    @JsonProperty("clubActivityId")
    var clubActivityId: Int? = 0,
    @JsonProperty("endTime")
    var endTime: String? = "",
    @JsonProperty("maxStudent")
    var maxStudent: Int? = 0,
    @JsonProperty("signInStudent")
    var signInStudent: Int? = 0,
    @JsonProperty("signStatus")
    var signStatus: String? = "",
    @JsonProperty("startTime")
    var startTime: String? = "",
    @JsonProperty("weekDay")
    var weekDay: Int? = 0,  // 星期几
    @JsonProperty("yymmdd")
    var yymmdd: String? = "")

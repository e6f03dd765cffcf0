/*
 * Holds a set of run totals, together with their "valid" counterparts and several ids, read from
 * JSON; each field is bound to the key named in its @JsonProperty.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are skipped rather than failing the read. A key missing from the input leaves its
 * field at the default "" or 0, while an explicit JSON null sets the field to null, which is why
 * every type is nullable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SemesterRun(
    @JsonProperty("createTime")
    var createTime: String? = "",
    @JsonProperty("infoStatus")
    var infoStatus: String? = "",
    @JsonProperty("runCalorie")
    var runCalorie: Int? = 0,
    @JsonProperty("runCount")
    var runCount: Int? = 0,
    @JsonProperty("runDay")
    var runDay: Int? = 0,
    @JsonProperty("runDistance")
    var runDistance: Int? = 0,
    @JsonProperty("runValidCalorie")
    var runValidCalorie: Int? = 0,
    @JsonProperty("runValidCount")
    var runValidCount: Int? = 0,
    @JsonProperty("runValidDay")
    var runValidDay: Int? = 0,
    @JsonProperty("runValidDistance")
    var runValidDistance: Int? = 0,
    @JsonProperty("schoolId")
    var schoolId: Int? = 0,
    @JsonProperty("semesterId")
    var semesterId: Int? = 0,
    @JsonProperty("studentId")
    var studentId: Int? = 0,
    @JsonProperty("userId")
    var userId: Int? = 0,
    @JsonProperty("yearSemester")
    var yearSemester: Int? = 0
)

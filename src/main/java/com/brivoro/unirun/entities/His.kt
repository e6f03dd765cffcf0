/*
 * Carries one class-day record, a name, a teacher id and a set of integer scores, filled in from
 * JSON by Jackson.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Extra JSON keys are skipped, so unmatched fields do not raise an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class His(
    var classDay: String? = "",
    var earlyScore: Int? = 0,
    var lateScore: Int? = 0,
    var name: String? = "",
    var notAccordClothingScore: Int? = 0,
    var notSeriousScore: Int? = 0,
    var sickScore: Int? = 0,
    var teacherId: Int? = 0,
    var thingScore: Int? = 0,
    var truancyScore: Int? = 0,
    var violateDisciplineScore: Int? = 0
)

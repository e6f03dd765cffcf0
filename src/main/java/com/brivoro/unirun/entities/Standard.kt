/*
 * Holds ten nullable Int fields that Jackson fills from JSON. Unknown keys are skipped, and a key
 * absent from the input leaves its field at 0.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Standard(
    var classStandardId: Int? = 0,
    var earlyScore: Int? = 0,
    var lateScore: Int? = 0,
    var notAccordClothingScore: Int? = 0,
    var notSeriousScore: Int? = 0,
    var schoolId: Int? = 0,
    var sickScore: Int? = 0,
    var thingScore: Int? = 0,
    var truancyScore: Int? = 0,
    var violateDisciplineScore: Int? = 0
)

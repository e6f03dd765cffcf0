/*
 * Holds one semester's attendance counts, scores, history list and Standard. Every field is
 * nullable but starts at zero or empty, so a field absent from the JSON keeps that default.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Semester(
    var dayScore: Int? = 0,  //天计分
    var deductionScore: Int? = 0, //扣分
    var earlyCount: Int? = 0,
    var hisList: List<His>? = emptyList(),
    var lateCount: Int? = 0,
    var notAccordClothing: Int? = 0,
    var notSeriousCount: Int? = 0,
    var semesterName: String? = "", //学期名称
    var sickCount: Int? = 0,
    var standard: Standard? = Standard(),
    var surplusScore: Int? = 0,
    var thingCount: Int? = 0,
    var truancyCount: Int? = 0,
    var violateDisciplineCount: Int? = 0,   //违纪次数
    var yearSemester: Int? = 0
)

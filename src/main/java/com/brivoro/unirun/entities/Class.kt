/*
 * Carries one sports class entry as plain mutable data that Jackson fills in from JSON.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped instead of failing, and absent keys keep the 0 or empty-string
 * defaults.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Class(
        var classPlanId: Int? = 0,
        var planLearn: String? = "",
        var schoolId: Int? = 0,
        var single: String? = "",
        var singleName: String? = "",
        var sportsClassCode: String? = "",
        var sportsClassId: Int? = 0,
        var sportsClassName: String? = "",
        var week: Int? = 0,
        var weekName: String? = "",
        var yearSemester: Int? = 0
)

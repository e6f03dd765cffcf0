/*
 * Holds one teacher's sports class listing for a semester, with single and double sessions kept as
 * separate lists; absent JSON fields keep the empty defaults.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Extra JSON properties are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SportsClass(
    var doubleClass:List<Class>?=listOf(),
    var single:String?="",
    var singleClass:List<Class>?=listOf(),
    var singleStatus:String?="",
    var teacherName:String?="",
    var weekCount:String?="",
    var yearSemesterName:String?=""
)

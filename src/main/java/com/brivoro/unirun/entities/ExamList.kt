/*
 * Holds one exam result row as Jackson binds it from JSON. Every property is a nullable var with a
 * default, so Kotlin also generates a no-argument constructor, and any field missing from the JSON
 * keeps its empty-string or zero default.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * JSON keys that match none of the properties below are ignored rather than failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ExamList(
    var classTestType: String? = "",
    var examItemName: String? = "",
    var examItemType: String? = "",
    var examUnit: String? = "",
    var gender: String? = "",
    var grade: Int? = 0,
    var registeCode: String? = "",
    var registerCode: String? = "",
    var resultValue: String? = "",
    var schoolName: String? = "",
    var score: Int? = 0,
    var scoreLevel: String? = "",
    var sportsClassActionPercent: Int? = 0,
    var sportsClassName: String? = "",
    var sportsClassTheoryPercent: Int? = 0,
    var studentClass: Int? = 0,
    var studentId: Int? = 0,
    var studentName: String? = ""
)

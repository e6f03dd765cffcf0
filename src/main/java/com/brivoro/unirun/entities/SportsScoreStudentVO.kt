/*
 * Holds a student's per-semester sports score entries; unknown JSON properties are ignored, and
 * absent fields default to empty or zero.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SportsScoreStudentVO (
    var list:List<StudentSemesterSportsScoreShowVO>?= listOf(),
    var registerCode:String?="",
    var studentId:Int?=0,
    var studentName:String?="",
    var yearSemester:Int?=0
)

/*
 * Holds one student's semester sports score record as deserialized from JSON, with most categories
 * carried as percent and score pairs alongside student, class, school and semester fields. Every
 * property is mutable and nullable with a zero or empty default, so a key absent from the JSON
 * keeps its default while an explicit JSON null stores null.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Keys with no matching property are skipped instead of making Jackson fail deserialization, so
 * extra fields in the payload do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StudentSemesterSportsScoreShowVO(
        var actionPercent: Int? = 0,
        var actionScore: Int? = 0,
        var athleticContestScore: Int ? = 0,
        var athleticContestTopScore: Int ? = 0,
        var classId: Int? = 0,
        var clubPercent: Int? = 0,
        var clubScore: Int? = 0,
        var createTime: String? = "",
        var gender: String? = "",
        var grade: Int? = 0,
        var healthPercent: Int? = 0,
        var healthScore: Int? = 0,
        var homeworkPercent: Int? = 0,
        var homeworkScore: Int? = 0,
        var infoStatus: String?  = "",
        var learnPercent: Int? = 0,
        var learnScore: Int? = 0,
        var registerCode: String? = "",
        var schoolId: Int? = 0,
        var semesterLevel: String? = "",
        var semesterScore: Int? = 0,
        var sportsScoreId: Int? = 0,
        var startSchool: Int? = 0,
        var studentClass: Int? = 0,
        var studentId: Int? = 0,
        var studentName: String?  = "",
        var testPercent: Int? = 0,
        var testScore: Int? = 0,
        var unirunPercent: Int? = 0,
        var unirunScore: Int?  = 0,
        var yearSemester: Int? = 0
)

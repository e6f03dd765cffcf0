/*
 * Holds a school's running rules as Jackson-bound fields: semester-wide totals and per-run
 * distance and time bounds for boys and girls, both semesters' date ranges, and a voice-check
 * time. Unknown JSON properties are ignored. Every field starts at zero or null, so any field
 * missing from the response keeps that value.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 跑步设置 返回封装类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RunStandard(private val mark: Int = 0) {

    /**
     * These are body properties, so the generated equals, hashCode, toString and copy use only
     * mark and ignore every running setting.
     */
    var boyAllRunDistance  = 0 //男生一学期总跑步距离：米
    var boyAllRunTime      = 0 //男生一学期总跑步时间：分钟
    var boyOnceDistanceMax = 0 //男生一次跑步距离上限：米
    var boyOnceDistanceMin = 0 //男生一次跑步距离下限：米
    var boyOnceTimeMax     = 0 //男生一次跑步时间上限：秒
    var boyOnceTimeMin     = 0 //男生一次跑步时间下限：秒
    var createTime: String? = null
    var firstSemesterDateEnd: String?     = null // 上学期结束时间
    var firstSemesterDateStart: String?   = null // 上学期开始时间
    var girlAllRunDistance  = 0 //女生一学期总跑步距离：米
    var girlAllRunTime      = 0 //女生一学期总跑步时间：分钟
    var girlOnceDistanceMax = 0 //女生一次跑步距离上限：米
    var girlOnceDistanceMin = 0 //女生一次跑步距离下限：米
    var girlOnceTimeMax     = 0 //女生一次跑步时间上限：秒
    var girlOnceTimeMin     = 0 //女生一次跑步时间下限：秒
    var instanceSemester: String? = null
    var schoolId = 0
    var secondSemesterDateEnd: String?   = null // 下学期结束时间
    var secondSemesterDateStart: String? = null // 下学期开始时间
    var semesterYear: String? = null
    var standardId = 0
    var vocalVerifyTime = 0  //口令验证时间：秒

}

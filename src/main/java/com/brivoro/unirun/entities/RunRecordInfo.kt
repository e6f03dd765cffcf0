package com.brivoro.unirun.entities

/**
 * @Description 跑步记录信息
 */
data class RunRecordInfo(
    var createTime: String? = "",
    var defeatStudentRatio: Int? = 0,
    var defeatedInfo: String? = "",
    var infoStatus: String? = "",
    var recordDate: String? = "",
    var recordId: Int? = 0,
    var recordMonth: String? = "",
    var runCalorie: Int? = 0,      // 跑步-卡路里
    var runDistance: Int? = 0,    // 跑步-距离
    var runSpeed: Int? = 0,       // 跑步-速度
    var runSpeedWarn: String? = "",
    var runStatus: String? = "",
    var runTime: Int? = 0,       // 跑步-时间
    var runValidCalorie: Int? = 0,
    var runValidDistance: Int? = 0,
    var runValidTime: Int? = 0,
    var studentId: Int? = 0,
    var userId: Int? = 0,
    var vocalStatus: String? = "",
    var yearSemester: Int? = 0
)

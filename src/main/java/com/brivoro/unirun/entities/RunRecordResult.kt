package com.brivoro.unirun.entities

/**
 *
 * @Description 跑步记录结果 包含学生名字 跑步记录 跑步轨迹点
 */
data class RunRecordResult(var recored: RunRecordInfo? = null,
                           var studentName: String? = "",
                           var trackPoint: String? = "")

/*
 * Holds the JSON body for one student run record, with each property tied by Jackson to a JSON key
 * of the same name. Every field is nullable and mutable, and defaults to an empty string or zero,
 * so an instance can be built with no arguments and filled in field by field. Both sets of track
 * points are carried as plain strings, not as structured lists.
 */
package com.brivoro.unirun.network.body

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * With ignoreUnknown set, Jackson skips JSON keys that match no property here instead of failing.
 * As a data class, equals, hashCode, copy and toString cover all sixteen constructor properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StudentRunRecordRequestBody(
    /**
     * 再跑状态
     */
    @JsonProperty("againRunStatus") var againRunStatus: String? = "",
    /**
     * 再跑时间
     */
    @JsonProperty("againRunTime") var againRunTime: Int? = 0,
    /**
     * app 版本
     */
    @JsonProperty("appVersions") var appVersions: String? = "",
    /**
     * 品牌
     */
    @JsonProperty("brand") var brand: String? = "",
    /**
     * 移动类型
     */
    @JsonProperty("mobileType") var mobileType: String? = "",
    /**
     * 系统版本
     */
    @JsonProperty("sysVersions") var sysVersions: String? = "",
    /**
     * 跑步轨迹点
     */
    @JsonProperty("trackPoints") var trackPoints: String? = "",
    /**
     * 距离时间点
     */
    @JsonProperty("distanceTimeStatus") var distanceTimeStatus: String? = "",
    /**
     * 校内校外
     */
    @JsonProperty("innerSchool") var innerSchool: String? = "",
    /**
     * 跑步距离
     */
    @JsonProperty("runDistance") var runDistance: Int? = 0,
    /**
     * 跑步时间
     */
    @JsonProperty("runTime") var runTime: Int? = 0,
    /**
     * 用户id
     */
    @JsonProperty("userId") var userId: Int? = 0,
    /**
     * 语音状态
     */
    @JsonProperty("vocalStatus") var vocalStatus: String? = "",
    /**
     * 年学期
     */
    @JsonProperty("yearSemester") var yearSemester: String? = "",
    /**
     * 跑步记录时间
     */
    @JsonProperty("recordDate") var recordDate: String? = "",
    /**
     * 跑步原始轨迹点
     */
    @JsonProperty("realityTrackPoints") var realityTrackPoints: String? = ""
)

/*
 * Holds one run record as a Jackson-mappable data class; every field is nullable and defaults to
 * an empty string or zero, so a no-argument instance can be built and filled in.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so extra fields in the
 * input don't break mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RunRecord(
    var createTime: String? = "",
    var defeatedInfo: String? = "",
    var infoStatus: String? = "",
    var recordDate: String? = "",
    var recordId: Int? = 0,
    var recordMonth: String? = "",
    var runCalorie: Int? = 0,
    var runDistance: Int? = 0,
    var runSpeed: Int? = 0,
    var runStatus: String? = "",
    var runTime: Int? = 0,
    var runValidCalorie: Int? = 0,
    var runValidDistance: Int? = 0,
    var runValidTime: Int? = 0,
    var studentId: Int? = 0,
    var userId: Int? = 0,
    var vocalStatus: String? = "",
    var yearSemester: Int? = 0
)

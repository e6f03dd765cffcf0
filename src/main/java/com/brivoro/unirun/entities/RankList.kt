/*
 * Not a data class, so equals and toString use object identity; each instance is one entry in
 * Rank.orderList.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Fields missing from the JSON keep their defaults.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RankList(
    var majorName: String? = "",
    var runDistance: Int? = 0,
    var runValidCount: Int? = 0,
    var startSchool: Int? = 0,
    var studentClass: Int? = 0,
    var studentId: Int? = 0,
    var studentName: String? = ""
)

/*
 * Jackson-mapped holder pairing one student's runDistance and runValidCount with an orderList of
 * RankList entries; unknown JSON fields are ignored.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Rank(
    var inOrder: String? = "",
    var orderIndex: Int? = 0,
    var orderList: List<RankList>? = emptyList(),
    var runDistance: Int? = 0,
    var runValidCount: Int? = 0,
    var studentId: Int? = 0
)

/*
 * Ranking data read by Jackson: separate boy and girl lists of RankList entries, plus one
 * student's own order, distance and valid-run count.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Both lists default to empty, not null, when their keys are absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HomeRank(
        var boyList: List<RankList>? = emptyList(),
        var girlList: List<RankList>? = emptyList(),
        var inOrder: String? = "",
        var orderIndex: Int? = 0,
        var runDistance: Int? = 0,
        var runValidCount: Int? = 0,
        var studentId: Int? = 0
)

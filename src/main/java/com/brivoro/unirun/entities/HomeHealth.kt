/*
 * Jackson-bound record for one health knowledge item, including its read count.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Absent keys keep their empty or zero defaults; unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class HomeHealth(
        var createTime: String? = "",
        var knowledgeId: Int? = 0,
        var knowledgeName: String? = "",
        var pictureUrl: String? = "",
        var readCount: Int? = 0
)

package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 扣分
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DeductionScore(
        var deductionScore: Int? = 0
)

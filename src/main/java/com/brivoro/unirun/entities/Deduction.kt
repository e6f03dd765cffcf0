package com.brivoro.unirun.entities

/**
 * 扣分项
 */
data class Deduction(
        var date: String? = "",
        var deduction: String? = "",
        var fraction: Int? = 0//分数
)

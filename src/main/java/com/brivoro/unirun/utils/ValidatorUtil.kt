/*
 * Format checks that return false for null input.
 */
package com.brivoro.unirun.utils

/**
 * 格式校验
 */
object ValidatorUtil {
    /** 11-digit mainland mobile number. */
    fun isPhone(phone: String?): Boolean = phone != null && Regex("^1[3-9]\\d{9}$").matches(phone)

    fun isUrl(url: String?): Boolean = url != null && Regex("^https?://\\S+$").matches(url)
}

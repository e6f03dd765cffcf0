/*
 * Banner record read from JSON, with unknown fields skipped: image, jump link, sort order, type
 * and status flags.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Banner(private val mark: Int = 0) {
    var bannerDetail : String? = ""
    var bannerId = 0
    var bannerName: String? = null
    var bannerSort = 0
    var bannerType: String? = null
    var enableStatus: String? = null
    var herfStatus: String? = null
    var herfType: String? = null
    var imgUrl: String? = null
    var jumpUrl: String? = null
    var schoolId = 0
}

/*
 * Holds four fields that Jackson reads from JSON, skipping unknown keys. upgradeStatus defaults to
 * 0 and the strings default to null.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class UpdateApk(
    var description: String? = null,
    var downloadUrl: String? = null,
    var upgradeStatus: Int = 0,
    var version: String? = null
)

/*
 * Holds a record ID plus status, description and warning strings, filled from JSON by Jackson.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped instead of making Jackson fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RunResult(
    var overSpeedWarn: String? = "",
    var recordId: Int? = 0,
    var resultDesc: String? = "",
    var resultStatus: String? = "",
    var warnContent: String? = ""
)

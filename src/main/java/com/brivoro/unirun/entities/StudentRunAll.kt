/*
 * Maps four JSON keys onto mutable fields for Jackson and ignores any other key. A missing key
 * leaves 0, or an empty string for showSpeed.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class StudentRunAll(
    @JsonProperty("runValidDay")
    var runValidDay: Int? = 0,
    @JsonProperty("runValidDistance")
    var runValidDistance: Int? = 0,
    @JsonProperty("speed")
    var speed: Int? = 0,
    @JsonProperty("showSpeed")
    var showSpeed: String? = ""
)

/*
 * Holds one banner entry read from JSON; without @JsonProperty, Jackson matches keys to property
 * names and skips unknown ones.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ClubBanner(
    var createTime: String? = "",
    var infoStatus: String? = "",
    var soupId: Int? = 0,
    var soupText: String? = "",
    var soupUrl: String? = ""
)

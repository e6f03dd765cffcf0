/*
 * Jackson fills the mutable body properties and reads vocalStatusIos into vocalStatus.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown=true)
data class VocalStatus(private val mark : Int = 0) {
    var applyStatus: String? = null
    var userId: Int = 0
    @JsonProperty("vocalStatusIos") var vocalStatus: String? = null
    var vocalUrl: String? = null
}

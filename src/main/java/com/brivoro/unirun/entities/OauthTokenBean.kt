/*
 * Jackson-bound holder for a token pair filled through setters, ignoring unknown JSON keys.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class OauthTokenBean(private val mark: Int = 0) {
    var refreshToken: String? = null
    var token: String? = null
}

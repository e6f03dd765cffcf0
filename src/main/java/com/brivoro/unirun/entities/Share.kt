/*
 * Holds a share's title, content and two URLs read from JSON, with any other keys ignored.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Share(
    var imgUrl: String? = "",
    var shareContent: String? = "",
    var shareTitle: String? = "",
    var shareUrl: String? = ""
)

/*
 * Request body carrying activity item, school and student ids, marked deprecated with no
 * replacement named.
 */
package com.brivoro.unirun.network.body

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * JsonProperty pins the Jackson field names. Data class equality covers only these three ids, not
 * anything inherited from BasePageBody.
 */
@Deprecated("")
data class ClubActivityBody(@JsonProperty("activityItemId") var activityItemId: Int? = 0,
                            @JsonProperty("schoolId") var schoolId: Int? = 0,
                            @JsonProperty("studentId") var studentId: Int? = 0

): BasePageBody()

/*
 * Notification and remind counts read from JSON, with a derived total.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class MessageCount(
        var notificationCount: Int = 0,
        var remindCount: Int = 0
) {
    /**
     * Recomputed on each read, e.g. 3 + 2 gives 5.
     */
    val allCount: Int
        get() = notificationCount + remindCount
}

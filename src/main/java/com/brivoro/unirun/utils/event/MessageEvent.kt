/*
 * Event pairing an optional Message with a tag: NORMAL, AGAIN or AGAIN_ALL.
 */
package com.brivoro.unirun.utils.event

import com.brivoro.unirun.data.Message

class MessageEvent(
        var message: Message?,
        var tag: Int
) {
    companion object {
        const val NORMAL = 0
        const val AGAIN = 1
        const val AGAIN_ALL=2
    }
}

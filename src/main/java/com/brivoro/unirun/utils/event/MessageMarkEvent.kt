/*
 * Event carrying only an optional Message, with no tag or constants.
 */
package com.brivoro.unirun.utils.event

import com.brivoro.unirun.data.Message

class MessageMarkEvent(
        var message: Message?
)

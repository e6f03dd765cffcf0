/*
 * Jackson target for a push payload: an id, a title and text body, and an extra block, where each
 * level ignores unknown keys.
 */
package com.brivoro.unirun.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * 友盟推送的消息体（intent 的 "body" JSON）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UmengMessage {
    var msg_id: String? = null
    var body: Body? = null
    /**
     * Starts as an empty Extra, so a payload without an extra key still leaves extra non-null.
     */
    var extra: Extra = Extra()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Body {
        var title: String? = null
        var text: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Extra {
        var pushId: Long? = null
        var sendType: String? = null
        var notifyType: String? = null
        var contentType: String? = null
        var url: String? = null
        var imgUrl: String? = null
    }
}

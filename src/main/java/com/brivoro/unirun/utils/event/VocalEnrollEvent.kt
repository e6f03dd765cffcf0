/*
 * Event holding an int tag; SUCCESS is its only named value.
 */
package com.brivoro.unirun.utils.event

class VocalEnrollEvent(
        var tag:Int
) {
    companion object {
        const val SUCCESS=1
    }
}

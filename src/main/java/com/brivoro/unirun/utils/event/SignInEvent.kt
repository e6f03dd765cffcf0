/*
 * Event holding an int tag; REFRESH is its only named value.
 */
package com.brivoro.unirun.utils.event

class SignInEvent(
        var tag: Int
) {
    companion object {
        //        刷新签到
        const val REFRESH = 1
    }
}

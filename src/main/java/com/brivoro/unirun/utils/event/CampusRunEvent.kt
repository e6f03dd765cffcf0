/*
 * Event carrying a result tag (SUCCESS, FAIL or EXCEPTION), a run time and an optional payload.
 */
package com.brivoro.unirun.utils.event

class CampusRunEvent(
        var tag: Int,
        var runTtime: Int,
        var extra: Any?
) {


    companion object {
        const val SUCCESS = 1
        const val FAIL = -1
        const val EXCEPTION = -2
    }
}

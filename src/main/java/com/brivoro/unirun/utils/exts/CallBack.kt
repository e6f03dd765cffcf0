/*
 * Callback for the two buttons of the message dialogs in the sibling extension file.
 */
package com.brivoro.unirun.utils.exts

interface CallBack {
    fun ok()
    fun cancel()
}

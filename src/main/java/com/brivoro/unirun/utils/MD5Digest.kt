package com.brivoro.unirun.utils

import java.security.MessageDigest

/**
 * MD5 as the server stores passwords: 32 lower-case hex digits.
 */
object MD5Digest {
    fun encodeByMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}

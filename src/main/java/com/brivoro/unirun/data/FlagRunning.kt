/*
 * Shared running flag and saved bundle, held in companion fields for the whole process.
 */
package com.brivoro.unirun.data

import android.os.Bundle

class FlagRunning {
    companion object{
        var flag = false
        var bundle : Bundle? = null
    }
}

/*
 * Process-wide mutable area state kept in companion fields, shared by every caller.
 */
package com.brivoro.unirun.data

import com.brivoro.unirun.entities.SchoolBound
import java.util.ArrayList

class AreaData {
    companion object{
        var areaBody : String?= null
        var schoolBoundList : MutableList<SchoolBound> = ArrayList()
    }
}

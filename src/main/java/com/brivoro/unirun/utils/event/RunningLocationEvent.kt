/*
 * Location update during a run; flag says whether the fix failed, was effective or not effective,
 * or the run finished, and every other field has a default, so a caller may pass only flag.
 */
package com.brivoro.unirun.utils.event

import com.amap.api.maps.model.LatLng
import java.math.BigDecimal

class RunningLocationEvent(
        var flag: Int = 0,
        var currentLoc: LatLng? = null,
        var distance: Int? = 0,
        var time: Int? = 0,
        var speed: BigDecimal? = BigDecimal(0),
        var gpsStatus: Int? = 0,
        var track: MutableList<LatLng>? = mutableListOf()
){
    companion object {
        const val LOCATION_FAIL=0
        const val LOCATION_EFFECTIVE=1
        const val LOCATION_NOT_EFFECTIVE=-1
        const val RUN_FINISH=2

    }
}

/*
 * Reads stored track points through the DAO session on the Context and turns them into the forms
 * other code uses: an array-style string, a 1 or 0 in-area flag, a distance in meters, or a list
 * of map coordinates. Each method queries the database again on every call, so results reflect the
 * rows present at that moment and nothing is cached between calls.
 */
package com.brivoro.unirun.utils

import android.content.Context
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.brivoro.unirun.data.AreaData
import com.brivoro.unirun.data.Track
import com.brivoro.unirun.greendao.TrackDao
import com.brivoro.unirun.utils.exts.daoSession

class TrackUtils(var context: Context) {

    //根据是否有效来选择轨迹
    fun getTrackToString(effective: Int): String {
        // An effective value of 1 keeps only rows whose Effective column equals 1; any other value
        // loads every row.
        var data: MutableList<Track>?
        if (effective == 1) {
            data = context.daoSession().trackDao.queryBuilder()
                    .where(TrackDao.Properties.Effective.eq(effective)).list()
        } else {
            data = context.daoSession().trackDao.loadAll()
        }
        // Builds the array by hand: two tracks give ["lon-lat-time-acc","lon-lat-time-acc"] and no
        // tracks give []; only the last item skips the trailing comma.
        val builder = StringBuilder("[")
        data.forEachIndexed { itemIndex, track ->
            builder.append("\"")
            builder.append("${track.longitude}-${track.latitude}-${track.time}-${track.accuracy}")
            if (itemIndex == data.lastIndex) {
                builder.append("\"")
            } else {
                builder.append("\",")
            }
        }
        builder.append("]")
        return builder.toString()
    }

    /**
     * Uses the same effective rule as getTrackToString and returns the string 1 when GaoDeMapUtils
     * reports the points inside AreaData.schoolBoundList, otherwise 0.
     */
    fun pointsIsInArea(effective: Int): String {
        val data: MutableList<Track>?
        if (effective == 1) {
            data = context.daoSession().trackDao.queryBuilder()
                    .where(TrackDao.Properties.Effective.eq(effective)).list()
        } else {
            data = context.daoSession().trackDao.loadAll()
        }
        if (GaoDeMapUtils(context).isInSchoolArea(context, data, AreaData.schoolBoundList)) {
            return "1"
        }
        return "0"
    }

    //获取跑步距离
    fun getDistance(): Int {
        val data = context.daoSession().trackDao.queryBuilder()
                .where(TrackDao.Properties.Effective.eq(1)).list()
        // The first point only seeds lastTrack; each later point adds the straight-line meters
        // from the point before it, scaled by 1.1, so zero or one point yields 0.
        var lastTrack: Track? = null
        var distance = 0.0f
        data.forEach {
            if (lastTrack == null) {
                lastTrack = it
                return@forEach
            }
            distance += AMapUtils.calculateLineDistance(LatLng(
                    lastTrack!!.latitude,
                    lastTrack!!.longitude
            ), LatLng(
                    it.latitude,
                    it.longitude
            )) * 1.1f
            lastTrack = it
        }

        // Truncates toward zero: segments of 100 m and 50 m give 165.0 after scaling, returned as
        // 165.
        return distance.toInt()
    }

    /**
     * Converts each effective track to a LatLng, latitude first, in the order the query returns
     * them.
     */
    fun getAMapLatLng(): MutableList<LatLng> {
        val data = context.daoSession().trackDao.queryBuilder()
                .where(TrackDao.Properties.Effective.eq(1)).list()
        val gaoDeLatLngs = mutableListOf<LatLng>()
        data.forEach {
            gaoDeLatLngs.add(LatLng(it.latitude, it.longitude))
        }
        return gaoDeLatLngs
    }
}

/*
 * Keeps one location client for the whole process and turns its fixes into stored Track rows.
 * Callers register a callback, then call start; every fix goes through onLocationChanged, which
 * writes to the database before notifying the callback. end releases the client so that a later
 * start builds a new one. writeRunInfo is separate and only appends text to a log file. The
 * callback and client fields are shared state of the single instance, so a second registration
 * replaces the first listener.
 */
package com.brivoro.unirun.service

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.data.Track
import java.io.File

/**
 * Runs the location client of a run: each fix is stored as a Track row (effective 0) and handed
 * to the callback, each failure goes to onLcationFail.
 */
class RunTrackManager private constructor(private val context: Context) : AMapLocationListener {

    companion object {
        @Volatile
        private var instance: RunTrackManager? = null

        /**
         * Double-checked locking on the volatile field makes concurrent first calls build only one
         * instance; the application context is kept, so the singleton never holds an activity.
         */
        fun getInstance(context: Context): RunTrackManager =
            instance ?: synchronized(this) {
                instance ?: RunTrackManager(context.applicationContext).also { instance = it }
            }
    }

    private var callback: OnLocationCallback? = null
    private var client: AMapLocationClient? = null

    fun registerOnLocationCallback(callback: OnLocationCallback) {
        this.callback = callback
    }

    /**
     * Starts continuous location every 2 s; a client already started is left as it is.
     */
    fun start() {
        // Guards against a second client: calling start twice without end keeps the first client
        // and its listener.
        if (client != null) return
        client = AMapLocationClient(context).apply {
            setLocationOption(AMapLocationClientOption().apply {
                locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                isGpsFirst = true
                // Fix interval in milliseconds: 2000 gives about one fix, one Track row and one
                // callback every two seconds while the run lasts.
                interval = 2000
                isOnceLocation = false
                isNeedAddress = false
            })
            setLocationListener(this@RunTrackManager)
            startLocation()
        }
    }

    /**
     * After stopping and destroying, the field is nulled so that start's guard lets a new client
     * be created.
     */
    fun end() {
        client?.stopLocation()
        client?.onDestroy()
        client = null
    }

    /**
     * Appends one line to unirun/logs/跑步记录.txt in the app's external files directory.
     */
    fun writeRunInfo(info: String) {
        // Without external storage the line is silently dropped; file errors are printed and never
        // reach the caller.
        val dir = context.getExternalFilesDir(null) ?: return
        try {
            val file = File(dir, "unirun/logs/跑步记录.txt")
            file.parentFile?.mkdirs()
            file.appendText(info + "\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if (location == null) {
            // -1 stands for a missing location object, since the platform supplies no error code
            // in that case.
            callback?.onLcationFail(-1, "定位为null", "未成功获取位置信息")
            return
        }
        if (location.errorCode != AMapLocation.LOCATION_SUCCESS) {
            callback?.onLcationFail(location.errorCode, location.errorInfo ?: "", location.locationDetail ?: "")
            return
        }
        val track = Track(null, location.latitude, location.longitude, location.time, location.accuracy, 0)
        // The row is saved before the callback runs, so the callback sees a track that is already
        // stored.
        UnirunApplication.instance().dataBase.trackDao.insert(track)
        callback?.onLocationSuccess(location, track)
    }

    interface OnLocationCallback {
        fun onLocationSuccess(location: AMapLocation, track: Track)
        fun onLcationFail(errorCode: Int, errorText: String, locationDetail: String)
    }
}

/*
 * Wraps the platform LocationManager. start picks the best enabled provider for a fine-accuracy,
 * low-power, no-cost criteria and requests a fix every 2 seconds. Each fix, or a null location,
 * goes to the callback, and a readable summary is appended to a log file on a new background
 * thread. Provider status changes and enable or disable events are logged the same way. end
 * removes the listener and drops the manager, so a later start does nothing and getGpsStatus
 * throws.
 */
package com.brivoro.unirun.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Locale

class AndroidLocationManager constructor(var context: Context, var callback: OnLocationCallback){

    /**
     * Nullable so that end can clear it; start and end check it before use.
     */
    private var mLocationManager: LocationManager? =context.
            getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Created on the first formatUTC call and reused afterwards, with the pattern re-applied on
     * each call.
     */
    private var sdf: SimpleDateFormat? = null

    private val locationListener = object : LocationListener {
        // The callback hears about the fix before the log text is built, and a null location is
        // reported through onLcationFail with code -1.
        override fun onLocationChanged(location: Location?) {
            val sb = StringBuilder()
            if (location != null) {
                if (callback != null) {
                    callback.onLocationSuccess(location)
                }
                sb.append("定位成功").append("\n")
                sb.append("经    度    : " + location.longitude).append("\n")
                sb.append("纬    度    : " + location.latitude).append("\n")
                sb.append("精    度    : " + location.accuracy + "米").append("\n")
                sb.append("提供者    : " + location.provider).append("\n")
                sb.append("速    度    : " + location.speed + "米/秒").append("\n")
                sb.append("角    度    : " + location.bearing).append("\n")
                // location.time is in UTC milliseconds; the formatter has no time zone set, so it
                // prints the device's default zone.
                sb.append("定位时间: " + formatUTC(location.time, "yyyy-MM-dd HH:mm:ss")).append("\n")
            } else {
                sb.append("定位为null,未成功获取位置信息").append("\n")
                if (callback != null) {
                    callback.onLcationFail(-1, "定位为null", "未成功获取位置信息")
                }
            }
            // Both branches end in exactly one appended log entry.
            writeOriginalLocationInfo(sb.toString())
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            // Provider状态变化时触发此函数
            when (status) {
                LocationProvider.OUT_OF_SERVICE -> writeOriginalLocationInfo(
                        "gps不在服务区，无法定位"
                )
                LocationProvider.TEMPORARILY_UNAVAILABLE -> writeOriginalLocationInfo("gps当前已暂停")
                LocationProvider.AVAILABLE -> writeOriginalLocationInfo("gps当前可见")
            }
        }

        override fun onProviderEnabled(provider: String?) {
            //  Provider被enable时触发此函数，比如GPS被打开
            writeOriginalLocationInfo("GPS开始了")
        }

        override fun onProviderDisabled(provider: String?) {
            // Provider被disable时触发此函数，比如GPS被关闭
            writeOriginalLocationInfo("GPS关闭了")
        }
    }
    /**
     * Implemented by the caller to receive each fix, or a failure with code -1 and fixed text when
     * the listener gets a null location.
     */
    interface OnLocationCallback {
        fun onLocationSuccess(location: Location)
        fun onLcationFail(errorCode: Int, errorInfo: String, locationDetail: String)
    }
    /**
     * * gps授权(在做GPS开启判断)
     *
     */
    fun getGpsStatus() {
        // Throws once end has cleared the manager.
        val mLocationManager = this.mLocationManager
                ?: throw NullPointerException()
        // Only the GPS provider is checked; when it is off, a toast is shown and the system
        // location settings screen is opened.
        val gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gpsEnabled) {
            Toast.makeText(context, "请开启GPS导航...", Toast.LENGTH_SHORT).show()
            // 返回开启GPS导航设置界面
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            context.startActivity(intent)
        }
    }

    fun start() {
        // Passing true restricts the choice to enabled providers; with none enabled there is
        // nothing to request.
        val provider = mLocationManager?.getBestProvider(criteria, true) ?: return
        // A 2000 ms minimum interval with a 0 m minimum distance means updates are driven by time
        // alone. Because no Looper is passed, the calling thread must have one.
        mLocationManager?.requestLocationUpdates(provider, 2000, 0f, locationListener)
    }

    fun end() {
        mLocationManager?.removeUpdates(locationListener)
        // After this, a start call returns early and a second end call does nothing.
        mLocationManager = null
    }

    @SuppressLint("SimpleDateFormat")
    private fun formatUTC(l: Long, strPattern: String): String {
        var strPattern = strPattern
        // An empty pattern falls back to the default pattern.
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss"
        }
        // The first call builds the formatter in Locale.CHINA. If construction throws, for
        // instance on a bad pattern, sdf stays null and the method returns the literal NULL.
        if (sdf == null) {
            try {
                sdf = SimpleDateFormat(strPattern, Locale.CHINA)
            } catch (e: Throwable) {
            }

        } else {
            sdf!!.applyPattern(strPattern)
        }
        return if (sdf == null) "NULL" else sdf!!.format(l)
    }

    /**
     * *
     * 返回查询条件
     */
    private val criteria: Criteria
        get() {
            // A fresh Criteria is built on each read; only start reads it.
            val criteria = Criteria()
            // 获取定位服务的精确程度
            criteria.accuracy = Criteria.ACCURACY_FINE
            // 设置是否要求速度
            criteria.isSpeedRequired = false
            // 设置是否允许运营商收费
            criteria.isCostAllowed = false
            // 设置是否需要方位信息
            criteria.isBearingRequired = false
            // 设置是否需要海拔信息
            criteria.isAltitudeRequired = false
            // 设置对电源的需求
            criteria.powerRequirement = Criteria.POWER_LOW
            return criteria
        }

    /**
     * *
     * 写内容到文件
     *
     * @param content
     */
    @Synchronized private fun writeOriginalLocationInfo(content: String) {
        // 判断合法性
        if (TextUtils.isEmpty(content)) {
        }

        // 开启写文件线程
        Thread(Runnable {
            // Only one stream is opened per call: fos when the file is created, raf when the file
            // already exists. The finally block closes whichever one was set.
            var fos: FileOutputStream? = null
            var raf: RandomAccessFile? = null
            // 1.读取外部存储的状态
            val state = Environment.getExternalStorageState()
            // 如果状态不是mounted，无法写文件
            if (state != Environment.MEDIA_MOUNTED) {
                // Without mounted external storage the entry is dropped with no error.
                return@Runnable
            }
            // 2.取得应用专属的外部存储目录
            val file_public_dir = context
                    .getExternalFilesDir(null) ?: return@Runnable

            // 组织路径String
            val pathStr = (file_public_dir.absolutePath + File.separator + "unirun/logs/系统定位结果.txt")
            if (TextUtils.isEmpty(pathStr)) {
                return@Runnable
            }

            // 创建文件
            val file = File(pathStr)
            // A missing path takes the create branch and an existing file is appended to. A
            // directory at the path makes the FileOutputStream constructor throw, and that
            // IOException is caught below.
            try {
                // 文件不存在时新建，否则追加到末尾
                if (!file.exists() || file.isDirectory) {
                    // 父目录存在或创建成功后，在其下创建新文件
                    if (file.parentFile.exists() || file.parentFile.mkdirs()) {
                        // The parent directories are created first, so createNewFile can succeed
                        // on a first run.
                        file.createNewFile()
                        fos = FileOutputStream(file)
                        fos.write(content.toByteArray())
                        fos.write('\n'.toString().toByteArray())
                        fos.flush()
                    }
                } else {
                    // Opens the file in "rw" mode so the seek can move to the end, making the
                    // write an append rather than an overwrite.
                    raf = RandomAccessFile(file, "rw")
                    // 通过raf来控制文件位置，可以移动到文件末尾去进行写操作
                    raf.seek(file.length())
                    raf.write(content.toByteArray())
                    // 接着写入一个换行符号
                    raf.write('\n'.toString().toByteArray())
                }
            } catch (e: IOException) {
                // The error is printed and the entry is lost; there is no retry.
                e.printStackTrace()
            } finally {
                // The stream is closed whether or not the write succeeded.
                if (raf != null) {
                    raf.close()
                }
                if (fos != null) {
                    fos.close()
                }
            }
        }).start()
    }
}

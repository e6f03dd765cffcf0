/*
 * Reads the app's own version code and name from its package info through PackageManager, and
 * returns the device's Android release, model and brand from Build fields. It keeps no state.
 */
package com.brivoro.unirun.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * apk版本工具
 */

object APKVersionUtils {
    /**
     * 获取appVersionCode
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionCode(ctx: Context): Int {
        // Flags 0 asks for the basic package info only, which already holds the version fields.
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode
    }

    /**
     * 获取appVersionName
     */
    fun getVersionName(ctx: Context): String {
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
    }

    /**
     * 获取系统版本
     */
    val systemVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * 获取手机型号
     */
    val systemModel: String
        get() = Build.MODEL

    /**
     * 获取手机厂商
     */
    val deviceBrand: String
        get() = Build.BRAND
}

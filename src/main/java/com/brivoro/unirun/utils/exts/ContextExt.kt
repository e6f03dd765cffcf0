/*
 * Extension helpers that answer state questions through Android system services and start a few
 * common actions: process importance, running tasks, GPS status, a greenDAO session on the
 * "DB_UNIRUN" database, runtime permission requests through RxPermissions and opening the dialer.
 */
package com.brivoro.unirun.utils.exts

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.brivoro.unirun.greendao.DaoMaster
import com.brivoro.unirun.greendao.DaoSession
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

/**
 * Finds the running process whose name equals the package name and reports true when its
 * importance is anything other than 100; if no such process is listed, it returns false.
 */
fun Context.isApplicationInBackground(): Boolean {
    val am = (getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager

    for (appProcess in am.runningAppProcesses) {
        if (TextUtils.equals(appProcess.processName, packageName)) {
            return appProcess.importance != 100
        }
    }
    return false
}

/**
 * Returns 1 when the top activity of the first task has package "com.brivoro.unirun". Returns 2 when
 * any of up to 20 tasks has a top activity in this context's package. Otherwise returns 0.
 */
fun Context.isAppAlive(): Int {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val infos = activityManager.getRunningTasks(20)//获取当前活动的栈
    // Reads infos[0] without a size check, so the list must hold at least one task. This check
    // runs before the loop, so a match on the fixed package returns 1 even when a later task would
    // also match.
    val mainActivity = infos[0].topActivity//获得主任务栈中最后一个活动
    if (mainActivity.packageName == "com.brivoro.unirun") {
        return 1
    }
    infos.forEach { info ->
        val componentName = info.topActivity
        if (componentName.packageName == packageName) {
            return 2
        }
    }
    return 0
}

fun Context.isGpsOpen(): Boolean {
    val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
}

/**
 * Each call opens a new helper and DaoMaster on the writable database and returns a new session,
 * so separate calls never share a session.
 */
fun Context.daoSession(): DaoSession = DaoMaster(DaoMaster.DevOpenHelper(this, "DB_UNIRUN")
        .writableDb).newSession()

fun Activity.checkPermissions(award: () -> Unit, unaward: () -> Unit, vararg permissions: String) {
    // requestEach emits one Permission per name, so award or unaward runs once for each; with two
    // permissions where one is granted and one denied, each callback runs once.
    RxPermissions(this).requestEach(*permissions)
        .subscribe(object : Consumer<Permission> {
            override fun accept(permission: Permission?) {
                if (permission!!.granted) {
                    award()
                } else {
                    unaward()
                }
            }
        })
}

fun Activity.callPhone(phone: String?) {
    // A null or empty number shows a short toast and returns without starting anything.
    if (phone == null || phone.isEmpty()) {
        Toast.makeText(this, "号码为空", Toast.LENGTH_SHORT).show()
        return;
    }
    // ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
    val intent: Intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

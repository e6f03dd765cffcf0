// Stand-in for RxPermissions: runtime-permission requests through a headless support Fragment of the (Fragment)Activity.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.SparseArray
import io.reactivex.Observable

class RxPermissions(private val activity: Activity) {

    /** Emits once: true when every permission is granted. */
    fun request(vararg permissions: String): Observable<Boolean> =
            requestEach(*permissions).toList().map { list -> list.all { it.granted } }.toObservable()

    /** Emits one Permission per name, in the given order, then completes. Asks only for those not yet granted. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val missing = permissions.filter { !isGranted(it) }
        // RxPermissions also answers false, without asking, for a permission revoked by policy,
        // but this stub asks the system for every missing one.
        if (missing.isEmpty()) {
            permissions.forEach { emitter.onNext(Permission(it, true)) }
            emitter.onComplete()
            return@create
        }
        fragment().request(missing.toTypedArray()) { names, results ->
            for (p in permissions) {
                val i = names.indexOf(p)
                val granted = if (i < 0) isGranted(p) else i < results.size && results[i] == PackageManager.PERMISSION_GRANTED
                // The library's Permission also reports shouldShowRequestPermissionRationale, but
                // this one carries only the name and the grant.
                emitter.onNext(Permission(p, granted))
            }
            emitter.onComplete()
        }
    }

    private fun isGranted(permission: String) =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun fragment(): RxPermissionsFragment {
        val manager = (activity as? FragmentActivity
                ?: throw IllegalStateException("RxPermissions needs a FragmentActivity")).supportFragmentManager
        (manager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        return RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss() }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}

/** Receives the result that the Activity's onRequestPermissionsResult hands to its fragments. */
class RxPermissionsFragment : Fragment() {
    private val pending = SparseArray<(Array<String>, IntArray) -> Unit>()
    private var lastCode = 0

    init {
        retainInstance = true
    }

    fun request(permissions: Array<String>, onResult: (Array<String>, IntArray) -> Unit) {
        lastCode = (lastCode + 1) and 0xff
        pending.put(lastCode, onResult)
        requestPermissions(permissions, lastCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val onResult = pending.get(requestCode) ?: return
        pending.remove(requestCode)
        onResult(permissions, grantResults)
    }
}

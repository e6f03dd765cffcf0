/*
 * Destroys the given MapView when a dialog is dismissed, so the map's lifetime ends with the
 * dialog's.
 */
package com.brivoro.unirun.ui.activity.running

import android.content.DialogInterface
import com.amap.api.maps.MapView

private class MapDismissListener(private val mapView: MapView) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        mapView.onDestroy()
    }
}

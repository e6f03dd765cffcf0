/*
 * Loads one run record's GPS track by intent id and draws it on an AMap MapView, with start and
 * end markers and an orange line. Each activity lifecycle step, from onCreate through onPause and
 * onResume to onDestroy, is forwarded to the MapView. getTrackData fetches the track string,
 * analysis turns it into LatLng points, and getLatLngBounds works out the camera area. The
 * presenter only exposes this activity as its context.
 */
package com.brivoro.unirun.ui.activity.track

import android.graphics.BitmapFactory
import android.os.Bundle
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.brivoro.unirun.R
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_track.*

/**
 * @Description:   轨迹查询
 */
@LayoutResAnnation(R.layout.activity_track)
class TrackActivity : BaseActivity<TrackInterface.TrackPresenter>() {

    // Set in onCreate from the intent, with 0 when the extra is absent; it is nullable only
    // because of the safe call on intent.
    private var id: Int? = null

    override fun setPresenter(): TrackInterface.TrackPresenter {
        return object : TrackInterface.TrackPresenter {
            override val context: RxAppCompatActivity
                get() = this@TrackActivity

            override fun onDestroy() {

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView must get its saved state before the map is used, which is why this runs
        // before getTrackData.
        mapView.onCreate(savedInstanceState)

        id = intent?.getIntExtra("intent_run_record_id", 0)

        getTrackData()
    }


    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    private fun getTrackData() {
        // The request runs only after onCreate has set id. bindToLifecycle ends the subscription
        // along with the activity's lifecycle.
        ApiClient.instance.schoolApi.getRecordTrack(id!!)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer {
                    val result = analysis(it)

                    // An empty track draws nothing and leaves the camera where it was.
                    if (result.isNotEmpty()) {

                        val firstData = result.first()

                        val startOption = MarkerOptions().position(firstData)
                                .draggable(false)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_origin)))

                        mapView.map.addMarker(startOption)

                        val endOption = MarkerOptions().position(result.last())
                                .draggable(false)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_end)))

                        mapView.map.addMarker(endOption)

                        // The line joins the points in list order, 10 pixels wide.
                        val option = PolylineOptions().addAll(result).width(10f).color(resources.getColor(R.color.orange))

                        mapView.map.addPolyline(option)

                        result.firstOrNull()?.let {
                            if (mLatLngBounds == null)
                                mLatLngBounds = LatLngBounds.builder()
                                        .include(it)
                                        .build()
                        }
                        result.lastOrNull()?.let {
                            mLatLngBounds?.including(it)
                        }

                        // Frames the track in a box centred on the start point, with 50 pixels of
                        // padding.
                        mapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(firstData, result), 50))

                    }



                },

                        Consumer {

                            // Errors go to the shared handler with this activity as context.
                            ResponseExceptionHandler.handle(this, it)

                        })
    }

    private var mLatLngBounds: LatLngBounds? = null

    // Expects a JSON array of strings, each "A-B", where A becomes the longitude and B the
    // latitude. For example, "120.15-30.28" gives LatLng(30.28, 120.15).
    private fun analysis(data: String): List<LatLng> {

        // A trailing comma before the closing bracket is not valid JSON for Jackson. For example,
        // ["1-2",] becomes ["1-2"].
        val value = if (data.endsWith(",]")) data.replace(",]", "]") else data

        val readValue = ObjectMapper().readValue<List<String>>(value, object : TypeReference<List<String>>() {})

        val list = mutableListOf<LatLng>()

        readValue.forEach {

            // Each entry must contain a "-", or value[1] does not exist.
            val value = it.split("-")

            val filterValueX = value[1].toDouble()

            val filterValueY = value[0].toDouble()

            val latLng = LatLng(filterValueX, filterValueY)

            list.add(latLng)


        }

        return list

    }

    //以中心点为准取对称范围
    private fun getLatLngBounds(
        centerpoint: LatLng?,
        pointList: List<LatLng>
    ): LatLngBounds {
        val bounds = LatLngBounds.builder()
        // Adds each point and its mirror image through centerpoint, so the bounds are symmetric
        // around it and it sits at their centre. For example, with centre (30, 120) and point
        // (30.01, 120.02), the mirror is (29.99, 119.98). A null centerpoint adds no points at
        // all.
        for (i in 0 until pointList.size) {
            //计算对称点
            if (centerpoint != null) {
                val point = pointList[i]
                val bootmPoint = LatLng(
                    centerpoint.latitude * 2 - point.latitude,
                    centerpoint.longitude * 2 - point.longitude
                )
                bounds.include(point)
                bounds.include(bootmPoint)
            }
        }
        return bounds.build()
    }


}

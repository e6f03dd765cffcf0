/*
 * Shows the result of one finished run: it loads the run record by id, fills the result views,
 * draws the track and the nearest campus boundary on an AMap view, and can save a screenshot of
 * the whole screen. onCreate reads the intent extras and calls getDatasFromServer. Its success
 * callback runs setDateToViews, then showmap, then getSchoolArea, whose result is drawn by
 * drawArea. For sharing, the bottom sheet asks for screen-capture permission; onActivityResult
 * keeps the grant, reads the screen metrics and builds an ImageReader, and startScreenShot mirrors
 * the screen into it, then hands one frame to SaveTask, which writes a PNG. onDestroy releases the
 * virtual display and then stops the projection.
 */
package com.brivoro.unirun.ui.activity.runresult

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetDialog
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.data.FlagRunning
import com.brivoro.unirun.entities.RunRecordResult
import com.brivoro.unirun.entities.SchoolBound
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.utils.FileUtil
import com.brivoro.unirun.utils.ScreenShotGAODE
import com.brivoro.unirun.utils.event.RunningLocationEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_runresult.*

import org.greenrobot.eventbus.EventBus

/**
 * The presenter returned by setPresenter only exposes this activity as its context, so all loading
 * and drawing is done by the activity itself.
 */
@LayoutResAnnation(R.layout.activity_runresult)
class RunResultActivity : BaseActivity<RunResultInterface.RunResultPresenter>(),AMap.OnMapScreenShotListener {
    /**
     * Passes the map snapshot bitmap and its status code unchanged to ScreenShotGAODE, together
     * with this activity.
     */
    override fun onMapScreenShot(p0: Bitmap?, p1: Int) {
        ScreenShotGAODE.shot(p0,p1,this)
    }
    override fun setPresenter(): RunResultInterface.RunResultPresenter {
        return object : RunResultInterface.RunResultPresenter {

            override val context: RxAppCompatActivity
                get() = this@RunResultActivity

            override fun onDestroy() {

            }


        }
    }

    /**
     * Run record id from the "recordid" extra, or 0 when the extra is absent; it is sent to
     * getOnceRunRecord as is.
     */
    private var recordid: Long = 0
    /**
     * "1" marks a run that met the requirement; every other value takes the failure branches in
     * setDateToViews.
     */
    private var state: String = ""
    /**
     * Stays null until getOnceRunRecord succeeds; every read in setDateToViews is null-safe.
     */
    private var runRecordResult: RunRecordResult? = null
    /**
     * Assigned only when getSchoolArea receives a non-empty array.
     */
    private lateinit var schoolArea: Array<SchoolBound>
    /**
     * drawArea uses it only when halfLatLng is null, and reads 0.0 for both coordinates while it
     * is null.
     */
    private var currentLocation: AMapLocation? = null

    /**
     * When true, jumpToHome only finishes this screen and starts nothing.
     */
    private var from = false


    /**
     * Permission result from the screen-capture request; setUpMediaProjection needs it to obtain
     * the MediaProjection.
     */
    private var mResultData: Intent? = null
    private var mMediaProjection: MediaProjection? = null//获取截屏图片信息
    private var mVirtualDisplay: VirtualDisplay? = null
    /**
     * Width, height and density are filled by createFloatView and size both the ImageReader and
     * the virtual display.
     */
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    private var mScreenDensity: Int = 0
    /**
     * Holds at most one image, and the virtual display renders into its surface.
     */
    private var mImageReader: ImageReader? = null
    private var mWindowManager: WindowManager? = null
    override fun onMapScreenShot(bitmap: Bitmap?) {

    }

    /**
     * Without the "from" flag, HomeActivity is started only while FlagRunning.flag is set, and it
     * is given the saved FlagRunning.bundle extras when that bundle exists; this screen finishes
     * in every case.
     */
    fun jumpToHome() {
        if (from) {
            finish()
        } else {
            if (FlagRunning.flag) {
                val intent1 = Intent(this, HomeActivity::class.java)
                val bundle = FlagRunning.bundle
                if (bundle != null) {
                    intent1.putExtras(bundle)
                }
                this@RunResultActivity.startActivity(intent1)
            }
            this@RunResultActivity.finish()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The MapView must receive onCreate before its map is used, and it gets every later
        // lifecycle call in the overrides below.
        mapView.onCreate(savedInstanceState)

        recordid = intent.getLongExtra("recordid", 0)
        // The result is assigned to a non-null String, so callers must supply a "state" extra.
        state = intent.getStringExtra("state")
        from = intent.getBooleanExtra("from", false)
        val user = UnirunApplication.instance().user
        // Requires a logged-in user; the studentId is converted to Long for the request.
        getDatasFromServer(user!!.studentId.toLong(), recordid)
        img_back.setOnClickListener { jumpToHome() }
        img_share.setOnClickListener {
            val bottomSheetDialog = BottomSheetDialog(this@RunResultActivity)
            bottomSheetDialog.setContentView(R.layout.bottom_share)
            bottomSheetDialog.show()
            val tv_screenshot = bottomSheetDialog.findViewById<TextView>(R.id.tv_screenshot)
            tv_screenshot?.setOnClickListener {
                // MediaProjection needs API 21; on older devices the tap only logs and closes the
                // sheet.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val mediaProjectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                    // Request code 1 is the one handled in onActivityResult.
                    startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1)
                } else {

                    Log.e("TAG", "版本过低,无法截屏")
                }
                bottomSheetDialog.dismiss()
            }
            val tv_cancel = bottomSheetDialog.findViewById<TextView>(R.id.tv_cancel)
            tv_cancel?.setOnClickListener { bottomSheetDialog.dismiss() }
        }

        // drawArea draws through mAMap, so this assignment has to happen before getSchoolArea's
        // result arrives.
        mAMap = mapView.map
        tv_activity_title.setOnClickListener {
        }

    }

    /**
     * Request code 1 matches the screen-capture request in onCreate. The screen metrics must be
     * read before the ImageReader is sized from them, and both must exist before capture starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A null result intent leaves all capture state untouched.
            1 -> if (data != null) {
                mResultData = data
                createFloatView()
                createImageReader()
                startScreenShot()
            }
        }
    }

    /**
     * bindToLifecycle ties the request to this activity's lifecycle, so results stop arriving once
     * it ends; request errors are swallowed by the empty error handler.
     */
    fun getDatasFromServer(studentid: Long, recoreid: Long) {
        ApiClient.instance.schoolApi.getOnceRunRecord(recoreid, studentid)
                .compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ result: RunRecordResult? ->
                    this.runRecordResult = result
                    setDateToViews()
                    // An empty trackPoint skips drawing, and a null one reaches showmap as ""
                    // through the elvis operator.
                    if (this.runRecordResult?.trackPoint != "")
                        showmap(this.runRecordResult?.trackPoint ?: "")
                    // The school area is fetched once the track is drawn, so its nearest campus is
                    // measured from the first track point.
                    getSchoolArea()
                }, { throwable: Throwable? -> })
    }

    private var mMapZoom = 18f


    /**
     * Fills the result views from runRecordResult and state, showing defaults wherever a field is
     * null.
     */
    private fun setDateToViews() {

        img_yorn.setBackgroundResource(if (state.equals("1")) R.drawable.ic_smile else R.drawable.ic_crynew)
        if (state.equals("1")) {
            tv_runrecordresult_runstate.text = "本次跑步达到考核要求，已计入有效成绩"
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            val drawable = resources.getDrawable(R.drawable.ic_checkmark_y, null)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_runrecordresult_runstate.setCompoundDrawables(drawable, null, null, null)
        } else {
            tv_runrecordresult_runstate.text = "本次跑步未达到考核要求，原因:" + runRecordResult?.recored?.defeatedInfo
            val drawable = resources.getDrawable(R.drawable.ic_checkmark_n, null)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_runrecordresult_runstate.setCompoundDrawables(drawable, null, null, null)
        }

        tv_user_name.text = runRecordResult?.studentName
        tv_date.text = runRecordResult?.recored?.createTime
        // runDistance is in metres and is shown in kilometres with two decimals; for example 2456
        // becomes "2.46".
        tv_distance.text = DecimalFormat("0.00").format((runRecordResult?.recored?.runDistance?.toFloat() ?: 0f) / 1000f)
        tv_time.text = (runRecordResult?.recored?.runTime ?: 0).toString()

        // A zero distance shows a fixed pace, which keeps the division below from running with
        // zero.
        if (runRecordResult?.recored?.runDistance == 0) {
            tv_speed.text = "0′0″"
        } else {
            // Pace is runTime per kilometre. The check above guards against a zero distance before this
            // division.
            val speed = runRecordResult?.recored?.runTime?.toFloat()?.div(
                    (runRecordResult?.recored?.runDistance?.toFloat() ?: 1f) / 1000f)

            val dec = DecimalFormat("0.00")
            val data = dec.format(speed ?: 0f)
            var dot = data.indexOf(".")
            // When no "." is found, dot falls back to 0, so substring yields an empty minute part
            // instead of throwing.
            if (dot == -1) {
                dot = 0
            }
            // The pace is split at the decimal point, and the hundredths of a minute are shown as
            // seconds. For example, 5.50 shows as 5'30''.
            tv_speed.text = data.substring(0, dot) + "'" + DecimalFormat("00").format(data.takeLast(2).toInt() * 0.6) + "''"
        }
        // A gender of "1" selects the factor 60, and any other value selects 50.
        val km = TextUtils.equals("1", UnirunApplication.instance().user?.gender)
        var runDistance = runRecordResult?.recored?.runDistance?:0
        // Integer arithmetic that truncates, for example 60 × 3000 × 1036 / 1000000 = 186. The
        // product is an Int, so it stays exact only while runDistance is below about 34,500 m with
        // factor 60.
        val kll = if (km) {
            60 * runDistance * 1036 / 1000000
        } else {
            50 * runDistance * 1036 / 1000000
        }
        tv_kll.text = kll.toString()
        // The ratio is divided by 100 and shown as a percentage with two decimals, for example
        // 8750 becomes "87.50%".
        tv_beatpercent.text = StringBuilder().append(DecimalFormat("0.00").format((runRecordResult?.recored?.defeatStudentRatio?.toFloat() ?: 0f)/100f)).append("%").toString()
        tv_failreason.text=runRecordResult?.recored?.defeatedInfo ?:""

        // Exactly one of the two check panels is visible, chosen by the same state test as above.
        if (state.equals("1")){
            ll_check_y.visibility=View.VISIBLE
            ll_check_n.visibility=View.GONE
        }else{
            ll_check_y.visibility=View.GONE
            ll_check_n.visibility=View.VISIBLE
        }

    }

    lateinit var mAMap: AMap


    /**
     * super.onBackPressed runs first, then jumpToHome decides whether HomeActivity is started.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        jumpToHome()

    }

    /**
     * Draws the server track with start and end markers and an orange polyline. The first point is
     * stored in halfLatLng, which drawArea later uses to pick the nearest campus.
     */
    private fun showmap(trackPoint: String) {
        val list = analysis(trackPoint)
        if (list.isNotEmpty()) {
            val ceter = list.first()
            halfLatLng = ceter
            val startMarkerOptions = MarkerOptions()
            startMarkerOptions.position(ceter)
            startMarkerOptions.draggable(false)
            startMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.ic_origin)))
            mapView.map.addMarker(startMarkerOptions)
            val lastMarkerOptions = MarkerOptions().position(list.last()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.ic_end)))
            mapView.map.addMarker(lastMarkerOptions)

            val polylineOptions = PolylineOptions().addAll(list).width(10f).color(this.resources.getColor(R.color.orange))
            mapView.map.addPolyline(polylineOptions)
            val fristLatLng = list.firstOrNull()
            // mLatLngBounds is created only once, from the first point.
            if (fristLatLng != null && mLatLngBounds == null) {
                mLatLngBounds = LatLngBounds.builder().include(fristLatLng).build()
            }
            val lastLatLng = list.lastOrNull()
            if (lastLatLng != null) {
                mLatLngBounds?.including(lastLatLng)
            }
            // The camera is fitted to bounds mirrored around the first point, with 50 px padding.
            mapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(ceter, list), 50))

        }

    }

    /**
     * Expects a JSON array of "longitude-latitude" strings. A trailing ",]" is removed so Jackson
     * accepts the array; for example ["120.1-30.2",] yields LatLng(30.2, 120.1). An entry without
     * "-" makes split return one part, and string[1] then throws.
     */
    private fun analysis(data: String): List<LatLng> {
        var javadata: String
        if (data.endsWith(",]"))
            javadata = data.replace(",]", "]")
        else
            javadata = data
        val list = ObjectMapper().readValue<List<String>>(javadata, object : TypeReference<List<String>>() {

        })
        val pointList = ArrayList<LatLng>()
        for (point in list) {
            val string = point.split("-")
            val latitude = string[1].toDouble()
            val longitude = string[0].toDouble()
            pointList.add(LatLng(latitude, longitude))
        }


        return pointList
    }

    /**
     * Includes each point and its mirror image through centerpoint, so the bounds are symmetric
     * and centerpoint lands in the middle of the view. For example, centre (30, 120) and point
     * (30.01, 120.02) also add (29.99, 119.98). With a null centre no point is included.
     */
    private fun getLatLngBounds(centerpoint: LatLng?, pointList: List<LatLng>): LatLngBounds {
        val builder = LatLngBounds.builder()
        if (centerpoint != null) {
            val size = pointList.size
            for (i in 0..size - 1) {
                val point = pointList[i]
                val latLng = LatLng(2 * centerpoint.latitude - point.latitude,
                        2 * centerpoint.longitude - point.longitude)
                builder.include(point)
                builder.include(latLng)
            }
        }
        return builder.build()
    }

    override fun onPause() {
        super.onPause()

        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()

        mapView.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Each onStop posts RunningLocationEvent(2) on the default EventBus.
        EventBus.getDefault().post(RunningLocationEvent(2))
    }

    override fun onDestroy() {
        super.onDestroy()

        // The map is destroyed first, then the virtual display is released before the projection
        // that backs it is stopped.
        mapView.onDestroy()
        stopVirtual()
        tearDownMediaProjection()
    }

    private var mCenterBdLocation: LatLng?=null

    private var mLatLngBounds: LatLngBounds? = null
    private var lastLocation: LatLng? = null
    private var mOnTouched = false
    /**
     * First track point, set by showmap or drawRoute; drawArea measures campus distances from it.
     */
    private var halfLatLng: LatLng? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    private var marker: Marker? = null

    var i = 0

    /**
     * Draws the live track from RunningServiceImpl rather than the server record. With a single
     * point only the start marker is added and the camera stays put. With no points, the camera
     * centres on the service's centre location at zoom 18.
     */
    private fun drawRoute() {
        // Counts the calls to drawRoute.
        i += 1
        val centerpointlist = RunningServiceImpl.getTrackList()
        if (centerpointlist != null && !centerpointlist.isEmpty()) {
            halfLatLng = centerpointlist[0]
            val ceter = centerpointlist.first()
            val startMarkerOptions = MarkerOptions()
            startMarkerOptions.position(ceter)
            startMarkerOptions.draggable(false)
            startMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.ic_origin)))
            mapView.map.addMarker(startMarkerOptions)


            val endLatlng = centerpointlist.last()
            val lastLatLng = LatLng(endLatlng.latitude, endLatlng.longitude)

            if (centerpointlist.size >= 2) {
                val lastMarkerOptions = MarkerOptions().position(endLatlng).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.ic_end)))
                mapView.map.addMarker(lastMarkerOptions)
                val polylineOptions = PolylineOptions().addAll(centerpointlist).width(10f).color(this.resources.getColor(R.color.orange))
                mapView.map.addPolyline(polylineOptions)
                // The same mirrored bounds as in showmap are used here, with 20 px padding.
                mapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(ceter, centerpointlist), 20))

            }
        } else {
            val location = RunningServiceImpl.getCenterLocation()
            if (location != null) {
                mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 18f))
            }
        }
    }

    private fun getSchoolArea() {
        // A missing schoolId is sent as 0. A null or empty result draws no area, and errors go to
        // ResponseExceptionHandler.
        ApiClient.instance.schoolApi.getSchoolArea(UnirunApplication.instance().user?.schoolId ?: 0)
                .compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ schoolBounds: Array<SchoolBound>? ->
                    if (schoolBounds != null && schoolBounds.isNotEmpty()) {
                        schoolArea = schoolBounds
                        drawArea(schoolArea)
                    }
                }) { e ->
                    ResponseExceptionHandler.handle(this@RunResultActivity, e)
                }
    }

    /**
     * Picks the SchoolBound whose boundCenter ("longitude-latitude") lies nearest halfLatLng, or
     * currentLocation, and draws its siteBound as a polygon. For example, distances 1200, 300 and
     * 800 give minIndex 1. Ties keep the earlier index because the comparison is strict, and a
     * null boundCenter counts as LatLng(0, 0).
     */
    private fun drawArea(data: Array<SchoolBound>) {
        val currentLocation = LatLng(currentLocation?.latitude ?: 0.0, currentLocation?.longitude ?: 0.0)
        var minValue: Float = 0.0f
        var minIndex = 0
        var requireBound: List<String>? = null

        for (index in 0..data.size - 1) {
            val centerList = data[index].boundCenter?.split("-")
            val latLng = LatLng(centerList?.get(1)?.toDouble() ?: 0.0, centerList?.get(0)?.toDouble() ?: 0.0)
            val distance = AMapUtils.calculateLineDistance(halfLatLng ?: currentLocation, latLng)
            // The first entry seeds the minimum, so the loop needs at least one element, which
            // getSchoolArea ensures.
            if (index == 0) {
                minValue = distance
                minIndex = 0
            }
            if (distance < minValue) {
                minValue = distance
                minIndex = index
            }
        }
        // siteBound is a comma-separated list of "longitude-latitude" pairs; the !! below throws
        // when it is null.
        requireBound = data[minIndex].siteBound?.split(",")
        val pointList = ArrayList<LatLng>()
        for (point in requireBound!!) {
            val latitude = point.split("-")[1].toDouble()
            val longitude = point.split("-")[0].toDouble()
            pointList.add(LatLng(latitude, longitude))
        }

        val polygonOptions: PolygonOptions



        polygonOptions = PolygonOptions()
        polygonOptions.addAll(pointList)
        // Stroke and fill use the same translucent grey with alpha 50 out of 255.
        polygonOptions.strokeWidth(1f).strokeColor(Color.argb(50, 1, 1, 1)).fillColor(Color.argb(50, 1, 1, 1))
        mAMap.addPolygon(polygonOptions)

    }




    /**
     * Reads the default display's metrics into the three screen fields; createImageReader and
     * virtualDisplay depend on them being set first.
     */
    private fun createFloatView() {
        mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        mWindowManager?.defaultDisplay?.getMetrics(metrics)
        mScreenDensity = metrics.densityDpi
        mScreenWidth = metrics.widthPixels
        mScreenHeight = metrics.heightPixels
    }

    private fun createImageReader() {
        // RGBA_8888 matches the four bytes per pixel that SaveTask expects, and maxImages 1 suits
        // acquireLatestImage.
        mImageReader = ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 1)
    }

    /**
     * Both posts run on the Looper of the calling thread: the virtual display starts after 5 ms,
     * and the capture runs after 500 ms so a frame has time to reach the reader.
     */
    private fun startScreenShot() {
        val handler1 = Handler()
        handler1.postDelayed({ startVirtual() }, 5)
        handler1.postDelayed({ startCapture() }, 500)
    }

    private fun startVirtual() {
        // Releasing any earlier display first keeps repeated retries from stacking displays on the
        // same reader.
        stopVirtual()
        if (mMediaProjection != null) {
            virtualDisplay()
        } else {
            setUpMediaProjection()
            virtualDisplay()
        }
    }

    private fun virtualDisplay() {
        // AUTO_MIRROR mirrors the default display into the reader's surface; with no projection,
        // mVirtualDisplay stays null.
        mVirtualDisplay = mMediaProjection?.createVirtualDisplay("screen-mirror", mScreenWidth, mScreenHeight, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader?.surface, null, null)
    }

    private fun setUpMediaProjection() {
        // Without a stored grant, this opens the launcher home screen instead of creating a
        // projection.
        if (mResultData == null) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(intent)
        } else {
            // The stored grant is replayed with RESULT_OK to obtain the projection.
            mMediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, mResultData)
        }
    }

    private val mediaProjectionManager: MediaProjectionManager
        get() = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

    private fun startCapture() {
        val image = mImageReader?.acquireLatestImage()
        // With no frame yet, the whole sequence is rescheduled, restarting the virtual display and
        // trying again about 500 ms later until an image arrives.
        if (image == null) {
            startScreenShot()
        } else {
            // The image is handed to SaveTask on the shared thread pool, so encoding and file
            // writing stay off the main thread.
            SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image)
        }
    }

    private fun tearDownMediaProjection() {
        // Stopping the projection and clearing the field makes the next startVirtual request a new
        // projection.
        if (mMediaProjection != null) {
            mMediaProjection?.stop()
            mMediaProjection = null
        }
    }

    private fun stopVirtual() {
        if (mVirtualDisplay == null) {
            return
        }
        mVirtualDisplay?.release()
        mVirtualDisplay = null
    }





    /**
     * An inner class, so that it can use the activity's applicationContext, sendBroadcast and
     * Toast.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Image, Void, Bitmap>() {
        /**
         * Returns the cropped bitmap only when it was written to a file; otherwise it returns null
         * and onPostExecute stays silent.
         */
        override fun doInBackground(vararg params: Image): Bitmap? {
            if (params.isEmpty() || params[0] == null) {
                return null
            }
            var fos: FileOutputStream
            val image = params[0]
            val width = image?.width
            val height = image?.height
            val planes = image?.planes
            val buffer = planes?.get(0)?.buffer

            val pixelStride = planes?.get(0)?.pixelStride
            val rowStride = planes?.get(0)?.rowStride
            // ImageReader rows can be wider than the image. rowPadding counts the spare bytes per
            // row, and the bitmap is widened by rowPadding / pixelStride pixels so
            // copyPixelsFromBuffer lines up row by row. For example, width 1080, pixelStride 4 and
            // rowStride 4352 give 32 spare bytes, so the bitmap is 1088 pixels wide before the
            // crop below cuts it back to 1080.
            val rowPadding = rowStride!! - pixelStride!! * width!!
            //Create bitmap
            val bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height!!, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buffer)
            // Crops away the padding columns to the real image width.
            val bit = Bitmap.createBitmap(bitmap, 0, 0, width, height)
            // Closing the image hands its buffer back to the reader, which holds only one image.
            image.close()
            var fileImage: File? = null
            if (bit != null) {
                try {
                    // FileUtil.getScreenShotsName supplies the target path, and the file is
                    // created when it does not exist.
                    val file = File(FileUtil.getScreenShotsName(applicationContext))
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    fos = FileOutputStream(file)
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bit.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                    fos.close()
                    // The media-scanner broadcast registers the new file so gallery apps can list
                    // it.
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val contentUri = Uri.fromFile(file)
                    mediaScanIntent.data = contentUri
                    sendBroadcast(mediaScanIntent)
                    fileImage = file
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            var realImage: Bitmap? = null
            if (fileImage != null) {
                realImage = bit
            }
            return realImage
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            if (bitmap != null) {
                // The success toast appears only when a bitmap was saved; failures are only
                // printed as stack traces.
                Toast.makeText(this@RunResultActivity, "保存成功", Toast.LENGTH_SHORT).show()
                Log.e("capture", "获取图片成功")
            }
        }

    }


}

/*
 * Drives a screen for signing in and signing back. It shows the state of a loaded sign record,
 * tracks the device on a map, and enables the sign button only while a geofence broadcast says the
 * user is inside a 200-metre circle around the record's coordinates. The constructor wires the
 * back and appeal navigation and requests coarse location permission, and only on a grant does it
 * ask the model for the record. signIn takes a loaded SignInTf: it restarts location updates,
 * copies the record into fields, sets the button for the status, and registers the fence receiver
 * and fence. From then on, fence events write inGeoFence, and every location fix reads that flag
 * with signStatus and timeEnd to rebind the button; onDestroy releases the timer, map, receiver,
 * fence and location client.
 */
package com.brivoro.unirun.ui.activity.signin

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.Unbinder

import com.amap.api.fence.GeoFence
import com.amap.api.fence.GeoFenceClient
import com.amap.api.fence.GeoFenceListener
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.DPoint
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.SignInTf
import com.brivoro.unirun.network.body.SignBody
import com.brivoro.unirun.ui.activity.appeal.AppealActivity
import com.brivoro.unirun.utils.event.SignInEvent
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.startActivity

/**
 * Implements the presenter contract and is itself the GeoFenceListener handed to the fence client
 * in signIn, so fence creation results return to onGeoFenceCreateFinished. Views are looked up
 * with context.findViewById on each use, so every handler acts on the live view state rather than
 * on cached references.
 */
class SignInPresenterImpl(override val context: RxAppCompatActivity) : SignInInterface.SignInPresenter, GeoFenceListener {


    /**
     * 请求列表实例对象
     */
    val modelImpl: SignInModelImpl by lazy {
        // Created lazily with this presenter passed in; the first access is the getApplyIntroduce
        // call in the init block.
        SignInModelImpl(this)
    }

    /**
     * 权限请求对象
     */
    private val rxPermissions: RxPermissions by lazy { RxPermissions(context) }

    /**
     * 定位管理对象
     */
    private var locationClient: AMapLocationClient? = null

    /**
     * 定位配置对象
     */
    private var locationOption: AMapLocationClientOption? = null


    /**
     * 是否在围栏内标志
     */
    private var inGeoFence: Boolean = false


    /**
     * 地图控制器对象
     */
    private var mAMap: AMap? = null

    /**
     * 当前位置对象
     */
    var currentLocation: AMapLocation? = null

    /**
     * Marker for the latest fix; each successful update removes it and adds a new one, so at most
     * one location marker comes from here.
     */
    private var marker: Marker? = null

    /**
     * Assigned only in signIn; as a lateinit property, reading it before that throws.
     */
    private lateinit var signData: SignInTf

    /**
     * Current fence client; signIn removes the previous client's fence before replacing it, and
     * onDestroy removes the last one.
     */
    private var fenceClient: GeoFenceClient? = null

    /**
     * The same string builds the fence client's pending intent and the receiver's filter, so both
     * must stay equal or no fence events arrive.
     */
    private val GEOFENCE_BROADCAST_ACTION = "com.example.geofence.round"

    /**
     * Copied from the record in signIn and written into every SignBody built by the location
     * listener.
     */
    private var activityId: Int? = null

    /**
     * Status code from the record; signIn's when and the location listener branch on the values
     * "0" to "3".
     */
    private var signStatus: String? = null

    /**
     * Parsed with the pattern "yyyy-MM-dd HH:mm:ss" by the status "3" branch of signIn and by
     * showDialogSign, which skips all of its work when this is null or empty.
     */
    private var endTime: String? = null

    /**
     * Fence centre parsed from the record's strings; when either value is null, 0.0 is used in its
     * place when the DPoint is built.
     */
    private var longitude: Double? = null
    private var latitude: Double? = null

    /**
     * Countdown subscription from the status "3" branch of signIn; disposed in onDestroy.
     */
    private var mTimerDisposable: Disposable? = null

    /**
     * Set to false when a status "3" countdown starts and to true when it completes; the
     * listener's status "3" rebinding runs only once it is true.
     */
    private var timeEnd: Boolean = false

    /**
     * Sign-in time string; for activity type "2" it is the base of the countdown deadline and of
     * the time shown by showBackTime2.
     */
    private var signtimeStr: String? = null

    /**
     * Activity type; "1" and "2" select different window and deadline calculations.
     */
    private var acctivityType: String? = null

    /**
     * Duration in minutes, always converted with * 60 * 1000L; a null value counts as 0.
     */
    private var continueTime: Int? = 0

    /**
     * Set by success before the record is reloaded, so the next signIn opens the success panel;
     * showDialogSign clears it only when it actually switches panels, which requires a non-empty
     * endTime.
     */
    private var flag_signin: Boolean = false

    //地理围栏的广播接收器
    private val mGeoFenceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only this action is handled; the "event" extra of 1 marks the user inside the fence,
            // 2 marks outside and closes the wait dialog, and any other value leaves inGeoFence
            // unchanged.
            if (intent.action == GEOFENCE_BROADCAST_ACTION) {
                // extras may be null; status is then null and neither branch below runs.
                val bundle = intent.extras
                val status = bundle?.getInt("event")
                when (status) {
                    1 -> {
                        inGeoFence = true
                    }
                    2 -> {
                        this@SignInPresenterImpl.context.closeWaitDialog()
                        inGeoFence = false
                    }
                }

            }
        }
    }


    /**
     * Runs once on construction. The wait dialog shown here is closed in several places: by the
     * fence-exit event, by an in-fence fix for status "1" or "2", in the status "3" branch, or in
     * signIn when no fence is needed.
     */
    init {
        context.createWaitDialog()
        // Back steps through panels. From the success panel or the appeal panel it returns to the
        // sign-in panel; only when neither is showing over a hidden sign-in panel does it leave
        // the screen.
        context.findViewById<ImageView>(R.id.ic_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (context.findViewById<LinearLayout>(R.id.layout_sign_in).visibility == View.GONE && context.findViewById<LinearLayout>(R.id.layout_success).visibility == View.VISIBLE) {
                    context.findViewById<LinearLayout>(R.id.layout_success).visibility = View.GONE
                    context.findViewById<LinearLayout>(R.id.layout_sign_in).visibility = View.VISIBLE
                } else if (context.findViewById<LinearLayout>(R.id.layout_sign_in).visibility == View.GONE && context.findViewById<RelativeLayout>(R.id.layout_appeal).visibility == View.VISIBLE) {
                    context.findViewById<RelativeLayout>(R.id.layout_appeal).visibility = View.GONE
                    context.findViewById<LinearLayout>(R.id.layout_sign_in).visibility = View.VISIBLE
                } else {
                    // A refresh event is posted before finishing, so any EventBus subscriber sees
                    // it as this screen closes.
                    EventBus.getDefault().post(SignInEvent(SignInEvent.REFRESH))
                    context.finish()
                }
            }
        })
        // Opens the in-page appeal panel and retitles the screen; the second branch of the back
        // handler above reverses the panel change.
        context.findViewById<TextView>(R.id.tv_appeal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context.findViewById<LinearLayout>(R.id.layout_sign_in).visibility = View.GONE
                context.findViewById<RelativeLayout>(R.id.layout_appeal).visibility = View.VISIBLE
                context.findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.sign_in_appeal_title)
            }
        })
        // Leaves for AppealActivity and finishes this activity.
        context.findViewById<TextView>(R.id.tv_to_appeal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context.startActivity<AppealActivity>()
                context.finish()
            }
        })
        // Requested regardless of the permission result below.
        modelImpl.getApplyIntroduce()
        // The record is requested only when coarse location is granted; on denial nothing loads,
        // and nothing in this file closes the wait dialog opened above.
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe { isOk ->
            if (isOk) {
                modelImpl.getSignInTf()
            }
        }
    }

    override fun init(): Unbinder? {
        return super.init()
    }

    /**
     * Called at the start of every signIn, so each record reload restarts location updates with a
     * fresh client and listener.
     */
    private fun initLocation() {
        mAMap = context.findViewById<MapView>(R.id.mapView).map
        mAMap?.uiSettings?.apply {
            isRotateGesturesEnabled = false
        }
        // A client from an earlier load is stopped first, so only one runs and onDestroy stops it.
        locationClient?.onDestroy()
        // Created with the Application rather than the activity itself.
        locationClient = AMapLocationClient(context.application)
        locationOption = getDefaultOption()
        locationClient?.apply {
            setLocationOption(locationOption)
        }
        locationClient?.apply {
            setLocationListener(LocationListener())
        }
        locationClient?.startLocation()
    }

    /**
     * Builds the options for continuous high-accuracy fixes every 2000 ms, with a network timeout
     * of 30000 ms and address lookup. The protocol is set through a static call, so it does not
     * belong to this option object.
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy// 可选，设置定位模式为高精度
        mOption.isGpsFirst = false// 可选，设置是否gps优先
        mOption.httpTimeOut = 30000// 可选，设置网络请求超时时间
        mOption.interval = 2000// 可选，设置定位间隔
        mOption.isNeedAddress = true// 可选，设置是否返回逆地理地址信息
        mOption.isOnceLocation = false// 可选，设置是否单次定位
        mOption.isOnceLocationLatest = false// 可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        mOption.isSensorEnable = false// 可选，设置是否使用传感器
        mOption.isWifiScan = true// 可选，设置是否开启wifi扫描
        mOption.isLocationCacheEnable = true// 可选，设置是否使用缓存定位
        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT// 可选，设置逆地理信息的语言
        return mOption
    }


    /**
     * Receives the fixes from the client started in initLocation and turns each one into map and
     * button updates.
     */
    inner class LocationListener : AMapLocationListener {
        override fun onLocationChanged(aMapLocation: AMapLocation?) {
            aMapLocation?.let {
                // A fix with a non-zero error code is ignored entirely; currentLocation, the
                // marker, the address and the button keep their previous state.
                if (aMapLocation.errorCode == 0) {
                    // Stored so that the click handlers below read the newest coordinates when
                    // pressed, not the ones from when they were bound.
                    currentLocation = aMapLocation
                    marker?.remove()
                    mAMap?.apply {
                        // Recentres the map at zoom 16 on every fix, which with the 2000 ms
                        // interval pulls the view back about every two seconds.
                        moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    aMapLocation.latitude,
                                    aMapLocation.longitude
                                ), 16.0f
                            )
                        )
                    }
                    val markerOptions = MarkerOptions().apply {
                        position(
                            LatLng(
                                aMapLocation.latitude,
                                aMapLocation.longitude
                            )
                        )
                        //禁止拖动
                        draggable(false)
                        // 设置Marker覆盖物的图标
                        icon(
                            BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(
                                    context.resources, R.drawable.ic_location
                                )
                            )
                        )
                    }
                    marker = mAMap?.addMarker(markerOptions)
                    // A null description is shown as an empty string.
                    context.findViewById<TextView>(R.id.tv_address).text = aMapLocation.description ?: ""

                    // Each fix rebinds the button: inside the fence it gets a new click listener,
                    // outside it turns gray, loses its listener and shows the range error.
                    if (signStatus == "1") {
                        if (inGeoFence) {
                            context.closeWaitDialog()
                            context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_orange_gradient)
                            context.findViewById<TextView>(R.id.tv_error).visibility=View.GONE
                            // A new body with signType "1" is built on every in-fence fix; the
                            // coordinates are only filled in when the button is clicked.
                            val signData = SignBody()
                            signData.activityId = this@SignInPresenterImpl.activityId
                            signData.signType = "1"
                            signData.studentId = UnirunApplication.instance().user?.studentId ?: 0
                            // The listener is replaced on every fix while inside the fence, and
                            // each replacement captures its own new body.
                            context.findViewById<TextView>(R.id.tv_sign_in).setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    signData.latitude =currentLocation?.latitude.toString()
                                    signData.longitude =currentLocation?.longitude.toString()
                                    modelImpl.signInOrSignBack(signData)
                                }
                            })
                        } else {
                            context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_gray)
                            context.findViewById<TextView>(R.id.tv_sign_in).setOnClickListener(null)
                            context.findViewById<TextView>(R.id.tv_error).visibility=View.VISIBLE
                            context.findViewById<TextView>(R.id.tv_error).text=context.getString(R.string.sign_in_range_err_location)
                        }
                    }

                    // Same rebinding as for status "1", except that the body carries signType "2".
                    if (signStatus == "2") {
                        if (inGeoFence) {
                            context.closeWaitDialog()
                            context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_orange_gradient)
                            context.findViewById<TextView>(R.id.tv_error).visibility=View.GONE
                            val signData = SignBody()
                            signData.activityId = this@SignInPresenterImpl.activityId
                            signData.signType = "2"
                            signData.studentId = UnirunApplication.instance().user?.studentId ?: 0
                            context.findViewById<TextView>(R.id.tv_sign_in).setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    signData.latitude = currentLocation?.latitude.toString()
                                    signData.longitude = currentLocation?.longitude.toString()
                                    modelImpl.signInOrSignBack(signData)
                                }
                            })
                        } else {
                            context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_gray)
                            context.findViewById<TextView>(R.id.tv_sign_in).setOnClickListener(null)
                            context.findViewById<TextView>(R.id.tv_error).visibility=View.VISIBLE
                            context.findViewById<TextView>(R.id.tv_error).text=context.getString(R.string.sign_in_range_err_location)
                        }
                    }

                    // For status "3" the button is only rebound after the countdown has completed.
                    // Until then it keeps the gray state set in signIn, and no wait dialog is
                    // closed here because signIn already closed it.
                    if (signStatus == "3" && timeEnd) {
                        context.findViewById<TextView>(R.id.tv_sign_in).text = context.getString(R.string.sign_back)
                        context.findViewById<TextView>(R.id.tv_appeal).text = context.getString(R.string.sign_back_no)
                        context.findViewById<TextView>(R.id.tv_appeal).visibility = View.VISIBLE
                        context.findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                        context.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                        if (inGeoFence) {
                            context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_orange_gradient)
                            context.findViewById<TextView>(R.id.tv_error).visibility=View.GONE
                            val signData = SignBody()
                            signData.activityId = this@SignInPresenterImpl.activityId
                            // Status "3" submits with signType "2", like status "2".
                            signData.signType = "2"
                            signData.studentId = UnirunApplication.instance().user?.studentId ?: 0
                            context.findViewById<TextView>(R.id.tv_sign_in).setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    signData.latitude = currentLocation?.latitude.toString()
                                    signData.longitude = currentLocation?.longitude.toString()
                                    modelImpl.signInOrSignBack(signData)
                                }
                            })
                        } else {
                            context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_gray)
                            context.findViewById<TextView>(R.id.tv_sign_in).setOnClickListener(null)
                            context.findViewById<TextView>(R.id.tv_error).visibility=View.VISIBLE
                            context.findViewById<TextView>(R.id.tv_error).text=context.getString(R.string.sign_in_range_err_location)
                        }

                    }

                }
            }
        }
    }

    /**
     * Only a successful creation draws the fence; any other error code leaves the map as signIn
     * cleared it.
     */
    override fun onGeoFenceCreateFinished(geoFenceList: List<GeoFence>, errorCode: Int, customId: String) {
        if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
            drawFence2Map(geoFenceList)
        }
    }

    /**
     * Drawing runs on a new thread. An empty list returns without drawing, and any Throwable from
     * drawing is caught and ignored.
     */
    private fun drawFence2Map(geoFenceLis: List<GeoFence>) {
        object : Thread() {
            override fun run() {
                try {
                    synchronized(Any()) {
                        if (geoFenceLis.isEmpty()) {
                            return;
                        }
                        for (fence in geoFenceLis) {
                            drawCircle(fence)
                        }
                    }

                } catch (e: Throwable) {

                }
            }
        }.start()
    }

    /**
     * Each fence becomes a circle of the fence's own radius, with alpha 102 of 255 in the fill and
     * no visible stroke (transparent colour, width 0).
     */
    private fun drawCircle(fence: GeoFence) {
        val latLng = LatLng(fence.center.latitude, fence.center.longitude)
        // 绘制一个圆形
        mAMap?.addCircle(
            CircleOptions()
                .center(latLng)
                .radius(fence.radius.toDouble())
                .strokeColor(Color.argb(0, 0, 0, 0))
                .fillColor(Color.argb(102, 245, 124, 0))
                .strokeWidth(0f)
        )
        val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
        boundsBuilder.include(latLng)
    }

    /**
     * Handles a loaded record. It restarts location, copies the record into fields, and shows the
     * success panel if success requested it. It then sets the button for the status, and finally
     * either creates the fence (statuses "1" to "3") or closes the wait dialog.
     */
    fun signIn(it: SignInTf) {
        initLocation()
        signData = it
        signStatus = it.signStatus
        activityId = it.activityId
        endTime = it.endTime
        latitude=it.latitude?.toDouble()
        longitude=it.longitude?.toDouble()
        signtimeStr = it.signInTime
        acctivityType=it.activityType
        continueTime=it.continueTime

        // flag_signin is set by success before the reload, and the fields above already hold the
        // new record, so showDialogSign reads the fresh values.
        if(flag_signin){
            showDialogSign()
        }

        when (signStatus) {
            "0" -> {
                context.findViewById<TextView>(R.id.tv_sign_in).text = context.getString(R.string.sign_in)
                context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_gray)
                context.findViewById<TextView>(R.id.tv_appeal).visibility = View.GONE
                context.findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                context.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
                // Without an activity id or start time, the sign_in_range_err_null string is shown
                // instead of a time window.
                if (null != it.activityId && null != it.startTime) {
                    val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)
                    val simpleDateFormat2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)
                    val startTime = simpleDateFormat1.parse(it.startTime).time
                    val endTime = simpleDateFormat2.parse(it.endTime).time
                    val continueTime = (it.continueTime ?: 0) * 60 * 1000L
                    // Type "1" shows getStrTime's window around the start, and type "2" shows
                    // getStrTime2's window from the start to endTime minus the duration; any other
                    // type leaves the error text unchanged.
                    if(it.activityType=="1"){
                        val strStartTime = getStrTime(startTime)
                        context.findViewById<TextView>(R.id.tv_error).text = strStartTime + context.getString(R.string.sign_in)
                    }else if(it.activityType=="2"){
                        val strStartTime = getStrTime2(startTime, endTime,continueTime )
                        context.findViewById<TextView>(R.id.tv_error).text = strStartTime + context.getString(R.string.sign_in)
                    }
                } else {
                    context.findViewById<TextView>(R.id.tv_error).text = context.getString(R.string.sign_in_range_err_null)
                }
            }
            "1" -> {
                // For statuses "1" and "2" the button starts gray with no new listener; the
                // location listener makes it usable once inGeoFence is true.
                context.findViewById<TextView>(R.id.tv_sign_in).text = context.getString(R.string.sign_in)
                context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_gray)
                context.findViewById<TextView>(R.id.tv_appeal).text = context.getString(R.string.sign_in_no)
                context.findViewById<TextView>(R.id.tv_appeal).visibility = View.VISIBLE
                context.findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                context.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
            }
            "2" -> {
                context.findViewById<TextView>(R.id.tv_sign_in).text = context.getString(R.string.sign_back)
                context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_gray)
                context.findViewById<TextView>(R.id.tv_appeal).text = context.getString(R.string.sign_back_no)
                context.findViewById<TextView>(R.id.tv_appeal).visibility = View.VISIBLE
                context.findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                context.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
            }
            "3" -> {
                context.findViewById<TextView>(R.id.tv_sign_in).text = context.getString(R.string.sign_back)
                context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_gray)
                context.findViewById<TextView>(R.id.tv_appeal).visibility = View.GONE
                context.findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                context.findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                // Cleared before the new countdown starts, so the listener waits for this
                // countdown rather than an earlier one.
                timeEnd = false
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = simpleDateFormat.parse(endTime)
                var endDate = date.time
                var nowDate = System.currentTimeMillis()
                // Type "1" keeps endTime as the deadline, and type "2" uses the sign-in time plus
                // the duration. Any other type uses 0, which makes the count 0, so the ticker
                // emits once after one second and then completes.
                if (acctivityType=="1") {

                } else if (acctivityType=="2") {
                    val simpleTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)
                    //签到时间
                    val startTime = simpleTime.parse(signtimeStr).time
                    // 设置截至时间
                    endDate = startTime + ((continueTime ?: 0) * 60 * 1000L)
                } else {
                    endDate = 0L
                }

                // Seconds left until endDate plus one extra minute: with endDate 5 minutes ahead,
                // (300000 + 60000) / 1000 = 360, so the ticker counts 360 down to 0; a time already
                // past counts from 0, as take needs a count of at least zero.
                var longEndTime = maxOf((endDate - nowDate + 60000) / 1000, 0L)
                // interval emits 0, 1, 2 and so on once per second. take(1 + n) together with the
                // map to n - tick yields n, n-1, …, 0, and then the completion sets timeEnd. With
                // n = 360 that is 361 ticks, ending about 361 seconds later, and errors are
                // ignored.
                mTimerDisposable = io.reactivex.Observable.interval(1L, TimeUnit.SECONDS)
                    .take(1 + longEndTime)
                    .map { aLong: Long -> longEndTime - aLong }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The orange span runs from the fixed index 12 to the end of the formatted
                        // text, so it depends on the layout of the sign_back_time resource.
                        val builder = SpannableStringBuilder(String.format(context.getString(R.string.sign_back_time), showTimeCount(it)))
                        builder.setSpan(
                            ForegroundColorSpan(context.resources.getColor(R.color.orange)),
                            12,
                            String.format(context.getString(R.string.sign_back_time), showTimeCount(it)).length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        context.findViewById<TextView>(R.id.tv_time).text = builder
                    }, {

                    }, {
                        timeEnd = true
                    })
                // For status "3" the wait dialog closes here whether or not the user is inside the
                // fence.
                context.closeWaitDialog()
            }
            else -> {
                context.findViewById<TextView>(R.id.tv_sign_in).text = context.getString(R.string.sign_in)
                context.findViewById<TextView>(R.id.tv_sign_in).backgroundDrawable=context.getDrawable(R.drawable.drawable_solid_oval_gray)
                context.findViewById<TextView>(R.id.tv_appeal).visibility = View.GONE
                context.findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                context.findViewById<TextView>(R.id.tv_time).visibility = View.GONE
            }
        }

        if (it.signStatus == "1" || it.signStatus == "2" || it.signStatus == "3") {
            // Removes the old markers and circles before the new fence is drawn.
            mAMap?.clear()
            val intentFilter = IntentFilter()
            intentFilter.addAction(GEOFENCE_BROADCAST_ACTION)
            // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED; older
            // versions use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mGeoFenceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(mGeoFenceReceiver, intentFilter)
            }
            // Removes the previous fence before the client is replaced, so a reload does not leave
            // an earlier fence active.
            fenceClient?.removeGeoFence()
            fenceClient = GeoFenceClient(context.applicationContext)
            fenceClient?.createPendingIntent(GEOFENCE_BROADCAST_ACTION)
            fenceClient?.setGeoFenceListener(this)
            fenceClient?.setActivateAction(3)
            val latLng = DPoint(
                latitude ?: 0.0,
                longitude ?: 0.0
            )
            // A 200-metre circle around the record's coordinates; the creation result arrives at
            // onGeoFenceCreateFinished.
            fenceClient?.addGeoFence(latLng, 200f, "10")
        } else {
            // Statuses other than "1" to "3" need no fence, so the dialog is closed and the map
            // cleared here.
            context.closeWaitDialog()
            mAMap?.clear()
        }
    }

    /**
     * Handles a successful submission by reading the button's label. The sign-in label sets
     * flag_signin and reloads the record so signIn shows the success panel. The sign-back label
     * shows a dialog whose confirm and close buttons both reload, and any other label does
     * nothing.
     */
    fun success(it:Any){
        if(context.findViewById<TextView>(R.id.tv_sign_in).text==context.getString(R.string.sign_in)){
            flag_signin=true
            modelImpl.getSignInTf()
        }else if(context.findViewById<TextView>(R.id.tv_sign_in).text==context.getString(R.string.sign_back)){
            val inflate = LayoutInflater.from(context).inflate(R.layout.layout_sign_dialog, null)
            // The dialog cannot be cancelled or dismissed by touching outside, so the only ways
            // out are the two buttons, and both reload the record.
            val alertDialog = AlertDialog.Builder(context).setView(inflate).create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.setCancelable(false)
            alertDialog.show()
            alertDialog.window.setBackgroundDrawableResource(android.R.color.transparent)
            inflate.findViewById<TextView>(R.id.confirm).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    modelImpl.getSignInTf()
                    alertDialog.dismiss()
                }
            })
            inflate.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    modelImpl.getSignInTf()
                    alertDialog.dismiss()
                }
            })
        }
    }

    /**
     * Renders the text as HTML, passing flags 0 on API 24 and above and using the one-argument
     * form below that; the nullable lookup leaves the text unset when tv_appeal_info is absent.
     */
    fun applyIntroduce(it: String) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.findViewById<TextView?>(R.id.tv_appeal_info)?.text = (Html.fromHtml(it, 0))
        } else {
            context.findViewById<TextView?>(R.id.tv_appeal_info)?.text = (Html.fromHtml(it))
        }
    }

    /**
     * Releases what signIn and initLocation started. Unregistering is wrapped because the receiver
     * is registered only for statuses "1" to "3", and unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    override fun onDestroy() {
        mTimerDisposable?.dispose()
        context.findViewById<MapView>(R.id.mapView).onDestroy()
        try {
            context.unregisterReceiver(mGeoFenceReceiver)
        } catch (e: Throwable) {

        }
        fenceClient?.apply { removeGeoFence() }
        locationClient?.apply { onDestroy() }
    }
    /**
     * Fills the success panel with a time and switches to it. It returns early when there is
     * neither an activity id nor a sign time, and does nothing when endTime is empty, in which
     * case flag_signin stays set.
     */
    fun showDialogSign(){
        if(activityId==null&&signtimeStr.isNullOrEmpty()){
            return
        }
        if (!endTime.isNullOrEmpty()) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = simpleDateFormat.parse(endTime)
            val endDate = date.time
            // Adding the zone's raw offset and taking the remainder of one day gives the
            // milliseconds since local midnight at endTime, and count reduces to that value in
            // seconds. An end at 17:30 local gives 63000, which showBackTime renders as "17:30".
            val currentTime = (endDate + TimeZone.getDefault().rawOffset) % (24 * 60 * 60 * 1000L)
            var count = (endDate - (endDate - currentTime)) / 1000
            // Type "1", and type "2" without a sign time, show endTime's clock time; type "2" with
            // a sign time shows the sign time plus the duration. Other types leave tv_back_time
            // unchanged but still switch panels.
            if(acctivityType=="1"){
                val builder = SpannableStringBuilder(
                    String.format(
                        context.getString(R.string.sign_in_success),
                        showBackTime(count)
                    )
                )
                // The orange span runs from index 2 to five characters before the end of the
                // formatted sign_in_success text.
                builder.setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.orange)),
                    2,
                    String.format(
                        context.getString(R.string.sign_in_success),
                        showBackTime(count)
                    ).length - 5,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                context.findViewById<TextView>(R.id.tv_back_time).text = builder
            }else if(acctivityType=="2"){
                if(signtimeStr.isNullOrEmpty()){
                    val builder = SpannableStringBuilder(
                        String.format(
                            context.getString(R.string.sign_in_success),
                            showBackTime(count)
                        )
                    )
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.orange)),
                        2,
                        String.format(
                            context.getString(R.string.sign_in_success),
                            showBackTime(count)
                        ).length - 5,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    context.findViewById<TextView>(R.id.tv_back_time).text = builder
                }else{
                    val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)
                    val time=simpleDateFormat1.parse(signtimeStr).time

                    val builder = SpannableStringBuilder(
                        String.format(
                            context.getString(R.string.sign_in_success),
                            showBackTime2(time,continueTime?:0)
                        )
                    )
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.orange)),
                        2,
                        String.format(
                            context.getString(R.string.sign_in_success),
                            showBackTime2(time,continueTime?:0)
                        ).length - 5,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    context.findViewById<TextView>(R.id.tv_back_time).text = builder
                }
            }

            // Swaps to the success panel, which the back button's first branch reverses.
            context.findViewById<LinearLayout>(R.id.layout_sign_in).visibility = View.GONE
            context.findViewById<LinearLayout>(R.id.layout_success).visibility = View.VISIBLE
            flag_signin=false
        }
    }

    /**
     * 时间戳转化为签到时间段字符串
     */
    private fun getStrTime(timeStamp: Long): String {
        // Window from 10 minutes before to 10 minutes after the start, in the default time zone. A
        // start at 08:00 gives the month and day followed by "07:50-08:10".
        val simpleDateFormat1 = SimpleDateFormat("MM月dd日HH:mm")
        val simpleDateFormat2 = SimpleDateFormat("HH:mm")
        var date = Date(timeStamp - 10 * 60 * 1000L)
        val s1 = simpleDateFormat1.format(date)
        var date2 = Date(timeStamp + 10 * 60 * 1000L)
        val s2 = simpleDateFormat2.format(date2)
        return "$s1-$s2"
    }

    /**
     * 时间戳转化为签到时间段字符串
     */
    private fun getStrTime2(timeStart: Long,timeEnd:Long,timecontinue:Long): String {
        // Window from the start to the end minus the duration. A start at 08:00, an end at 10:00
        // and 30 minutes (1800000 ms) give the month and day followed by "08:00-09:30".
        val simpleDateFormat1 = SimpleDateFormat("MM月dd日HH:mm")
        val simpleDateFormat2 = SimpleDateFormat("HH:mm")
        var date = Date(timeStart)
        val s1 = simpleDateFormat1.format(date)
        var date2 = Date(timeEnd-timecontinue)
        val s2 = simpleDateFormat2.format(date2)
        return "$s1-$s2"
    }

    /**
     * 显示签到成功时间
     */
    private fun showBackTime(time: Long): String {
        // Turns seconds into "HH:mm" and drops the remaining seconds. Prefixing "0" and keeping
        // the last two characters pads single digits, so 63000 gives hour 17 and (63000 - 61200) /
        // 60 = 30 minutes, which is "17:30".
        val hour = time / 3600
        val hourString = ("0$hour").substring(("0$hour").length - 2, ("0$hour").length)
        val minutes = (time - hour * 3600) / 60
        val minutesString = ("0$minutes").substring(("0$minutes").length - 2, ("0$minutes").length)
        return "$hourString:$minutesString"
    }

    /**
     * 显示签到成功时间
     */
    private fun showBackTime2(timeSign:Long,timeContinue:Int): String {
        // Adds the duration in minutes to the sign time and formats the result; a sign time of
        // 08:15 plus 45 minutes gives "09:00".
        val simpleTime = SimpleDateFormat("HH:mm")
        return simpleTime.format(Date(timeSign+timeContinue*60*1000L))
    }

    /**
     * 显示签退倒计时
     */
    private fun showTimeCount(time: Long): String {
        // Formats as "mm:ss" while under an hour and as "HH:mm:ss" otherwise, using the same
        // two-digit padding: 360 gives "06:00" and 3725 gives "01:02:05".
        val hour = time / 3600
        val hourString = ("0$hour").substring(("0$hour").length - 2, ("0$hour").length)
        val minutes = (time - hour * 3600) / 60
        val minutesString = ("0$minutes").substring(("0$minutes").length - 2, ("0$minutes").length)
        val second = time - hour * 3600 - minutes * 60
        val secondString = ("0$second").substring(("0$second").length - 2, ("0$second").length)
        return if (hour == 0L) {
            "$minutesString:$secondString"
        } else {
            "$hourString:$minutesString:$secondString"
        }
    }

}

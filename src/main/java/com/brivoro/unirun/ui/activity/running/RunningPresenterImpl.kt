/*
 * Drives the running screen: it shows a start countdown, starts and stops the running service,
 * mirrors that service's EventBus updates on the map and stat views, and shows the final result
 * sheet. The constructor registers on EventBus, and onDestroy unregisters it and tears down the
 * location client, so the two calls must be paired. initView draws cached school areas, starts a
 * 2-second location client whose fixes are used only to choose the nearest area, and requests
 * fresh areas from the server. Areas go from the server into the database, then into
 * arraySchoolArea and AreaData, then to drawArea. A long press on either stop button runs
 * checkRunRecord, which tests time, distance and voice verification against the stored RunStandard
 * before stopping the service and calling commitRunRecord, while saveRunsultValid and
 * saveRunsultUnvalid open the result sheet.
 */
package com.brivoro.unirun.ui.activity.running

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindDrawable
import butterknife.BindString
import butterknife.OnClick
import butterknife.OnLongClick

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.PolylineOptions
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.brivoro.unirun.Constants
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.data.AreaData
import com.brivoro.unirun.data.SchoolAreaTemp
import com.brivoro.unirun.entities.RunResult
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.entities.SchoolBound
import com.brivoro.unirun.greendao.DaoManager
import com.brivoro.unirun.greendao.SchoolAreaTempDao
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.service.NotificationService
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.service.runjob.DaemonEnv
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.activity.runresult.RunResultActivity
import com.brivoro.unirun.ui.activity.vocalverify.VocalVerifyActivity
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.ScreenUtil
import com.brivoro.unirun.utils.event.RunningEvent
import com.brivoro.unirun.utils.event.RunningLocationEvent
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.isGpsOpen
import com.brivoro.unirun.widget.circleprogress.CircleProgress
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class RunningPresenterImpl : RunningInterface.RunningPresenter {

    /**
     * Created on first use with this presenter as its argument; commitRunRecord is called on it
     * after each stop.
     */
    private val modelImpl: RunningModelImpl by lazy {
        RunningModelImpl(this)
    }

    /**
     * Center taken from the latest location event, and it can be set back to null by an event
     * without a location; moveToCenter falls back to its argument only while this is null.
     */
    private var mCenterBdLocation: LatLng? = null
    /**
     * Last point of the latest track; stopRun places the end marker here, so no end marker is
     * drawn if no track with points has arrived.
     */
    private var lastLocation: LatLng? = null

    /**
     * Voice-verify prompt, kept so that showVerify does not stack a second dialog and event 5 can
     * dismiss it.
     */
    private var mAlertDialog: AlertDialog? = null
    override lateinit var context: RxAppCompatActivity
    //是否验证通过
    private var mVerify = -1
    /**
     * Created in initLocation; onDestroy stops and destroys it.
     */
    private var locationClient: AMapLocationClient? = null
    /**
     * Latest successful fix from LocationListener; drawArea reads null as (0.0, 0.0) and then
     * draws nothing.
     */
    private var currentLocation: AMapLocation? = null
    private var locationOption: AMapLocationClientOption? = null
    /**
     * Hint marker shown while the service track is empty; it is removed once a location event
     * arrives with a non-empty service track.
     */
    private var mNoTrackMarker: Marker? = null
    private var trackDataLast: List<LatLng> = ArrayList()
    /**
     * Records whether a finger is down on the map; set only by the touch listener in initView.
     */
    private var mOnTouched: Boolean = false
    /**
     * Assigned in the constructor and again in initLocation from the same MapView; every overlay
     * on the running map goes through it.
     */
    lateinit var mAMap: AMap

    /**
     * Current school areas, filled from the server, the database or event 7. While this is null or
     * empty, onEventLoc keeps requesting areas.
     */
    private var arraySchoolArea: Array<SchoolBound>? = null

    /**
     * These lateinit fields must be injected before use; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    @BindString(R.string.run_notification_verify)
    lateinit var runErrorVolid: String
    @BindString(R.string.run_submit_error_time)
    lateinit var runErrorTime: String
    @BindString(R.string.run_submit_error_distance)
    lateinit var runErrorDistance: String
    @Deprecated(message = "取消限制")
    @BindString(R.string.running_error_slow)
    lateinit var runErrorSlow: String
    @Deprecated(message = "取消限制")
    @BindString(R.string.running_error_fast)
    lateinit var runErrorFast: String
    @BindString(R.string.running_confirm)
    lateinit var runConfirm: String
    @BindString(R.string.running_verify)
    lateinit var runningVerify: String
    @BindString(R.string.run_record_unvalid)
    lateinit var runRecordUnvalid: String
    @BindString(R.string.run_record_valid)
    lateinit var runRecordValid: String

    /**
     * Result icons that showResultView uses for valid and invalid records.
     */
    @BindDrawable(R.drawable.ic_success)
    lateinit var icSuccessDrawable: Drawable
    @BindDrawable(R.drawable.ic_cry)
    lateinit var icFailDrawable: Drawable

    /**
     * GPS-off prompt. It is set back to null on flag 1 and, when it was built in the GPS-off
     * branch, by its dismiss callback, so a fresh one is built next time.
     */
    private var mGpsSnackbar: Snackbar? = null
    /**
     * Weak-signal prompt for the case where GPS is on but there is no fix; its dismiss callback
     * sets it back to null in the same way.
     */
    private var mSnackbar: Snackbar? = null
    //默认地图缩放级别
    private var mMapZoom = 18.0F
    private var distanceTimeStatus = 1
    /**
     * interval with take(4) emits 0, 1, 2 and 3; this maps them to 3, 2, 1 and 0 for the on-screen
     * countdown.
     */
    private val countDownMapper = Function<Long, Long> { count -> 3 - count }
    /**
     * Errors are swallowed, and because onComplete then never fires, startRun is not called.
     */
    private val countDownError = Consumer<Throwable> {}
    /**
     * Runs after the fourth tick on the main thread: it hides the confirm overlay and starts the
     * run.
     */
    private val countDownComplete = Action {
        context.findViewById<RelativeLayout>(R.id.running_confirm).visibility = View.GONE
        startRun()
    }
    /**
     * A successful startUnirunRecord call needs no handling; only errors are reported.
     */
    private val startRunSuccess = Consumer<Any> {}
    /**
     * Keeps only areas with at least four comma-separated points, and a null siteBound throws
     * here. The kept list is appended to AreaData, saved to the database and drawn.
     */
    private val schoolAreaLoaded = Consumer<Array<SchoolBound>> { list ->
        val validList = list.filter { bound -> bound.siteBound!!.split(",").size >= 4 }
        AreaData.schoolBoundList.addAll(validList)
        arraySchoolArea = validList.toTypedArray()
        // Saves the areas and reads them back from the database, which also replaces AreaData's
        // list and draws once; the let below draws again.
        schoolAreaDataTemp(arraySchoolArea)
        arraySchoolArea?.let { drawArea(it) }

    }
    /**
     * Rows read back from the school area table for the current user.
     */
    private var arraySchoolAreaTemp: List<SchoolAreaTemp>? = null
    private var mWarn: Boolean = false

    /**
     * Read once at construction from preferences. When it is null every limit falls back: verify
     * time 10, minimum time and distance 0.
     */
    private var mRunStandard: RunStandard? = null

    /**
     * Sets context first because the map lookup needs it; the EventBus registration here must be
     * matched by a call to onDestroy.
     */
    constructor(context: RxAppCompatActivity) {
        this.context = context
        mRunStandard = PreUtil("sp_name_app").getValue("sp_app_runstandard", RunStandard::class, null)
        mAMap = context.findViewById<MapView>(R.id.mapView).map
        EventBus.getDefault().register(this)
    }

    /**
     * Call this after the activity's views exist. It styles the confirm text, hooks the map touch
     * listener, draws cached areas, then starts location and the area request.
     */
    fun initView() {
        // Read again here instead of using mRunStandard; without a stored standard the verify time
        // is 10.
        val runStandard = PreUtil("sp_name_app").getValue<RunStandard?>("sp_app_runstandard", RunStandard::class, null)
        val vocalVerifyTime = runStandard?.vocalVerifyTime ?: 10
        val confirmText = String.format(runConfirm, vocalVerifyTime)
        val spannableString = SpannableStringBuilder(confirmText)
        // The span positions depend on how runConfirm is laid out. With a verify time of 10 the
        // first span runs from index 11 to 16 (12 + 2 + 2), and the last two spans cover the final
        // six characters.
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 11, 12 + vocalVerifyTime.toString().length + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), confirmText.length - 6, confirmText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(AbsoluteSizeSpan(ScreenUtil.sp2px(14f)), 11, 12 + vocalVerifyTime.toString().length + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(AbsoluteSizeSpan(ScreenUtil.sp2px(14f)), confirmText.length - 6, confirmText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        context.findViewById<TextView>(R.id.tv_confirm).text = spannableString
        // Returning true marks each touch as consumed by this listener, which only records whether
        // a finger is down.
        context.findViewById<MapView>(R.id.mapView).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mOnTouched = true
                }

                MotionEvent.ACTION_UP -> {
                    mOnTouched = false
                }
            }
            true
        }
        // Draws cached areas first. drawArea still needs a fix, so on a cold start this usually
        // draws nothing.
        getSchoolAreaFromDB()

        // Starts location and also requests fresh areas from the server.
        initLocation()
    }

    /**
     * 显示倒计时
     */
    fun runDownTimer() {
        // Shows the overlay before the first tick; countDownComplete hides it again.
        context.findViewById<RelativeLayout>(R.id.running_confirm).visibility = View.VISIBLE
        // Ticks on the io scheduler and updates on the main thread: 3, 2, 1 and 0 are shown, then
        // startRun runs. The subscription is not tied to the activity lifecycle.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(4)
            .map(countDownMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Long> {
                    context.findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
                    context.findViewById<TextView>(R.id.tv_count).text = it.toString()
                }, countDownError, countDownComplete
            )
    }

    /**
     * Stores the verify state. 1 counts as passed, which hides the countdown and skips the verify
     * check in checkRunRecord; 0 is also set when the prompt is declined; 0 or 2 show the
     * countdown; -1 is the start value and shows none.
     */
    fun setVerify(status: Int) {
        mVerify = status
    }

    /**
     * Reads the running service's static state.
     */
    fun getRunningStatus(): Boolean {
        return RunningServiceImpl.isRuning()
    }

    /**
     * Handles each location update from the service on the main thread: prompts by flag, GPS icons
     * by gpsStatus, then the map, distance, calories and pace.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLoc(event: RunningLocationEvent) {
        // flag 1 clears both prompts, 0 shows the GPS prompt, -1 picks the GPS or weak-signal
        // prompt depending on whether GPS is on, and 2 closes the screen; any other value only
        // updates the views below.
        when (event.flag) {
            1 -> {
                mSnackbar?.dismiss()
                mSnackbar = null
                mGpsSnackbar?.dismiss()
                mGpsSnackbar = null
            }
            0 -> {
                // This prompt gets no dismiss callback, so once built it is reused until flag 1
                // clears it.
                if (mGpsSnackbar == null) {
                    mGpsSnackbar = Snackbar.make(context.findViewById(R.id.coordinator), "定位失败 点击检测GPS设置", Snackbar.LENGTH_INDEFINITE)
                    mGpsSnackbar?.setAction("设置") { context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                }
                mGpsSnackbar?.show()
            }
            -1 -> {
                if (!context.isGpsOpen()) {
                    if (mGpsSnackbar == null) {
                        mGpsSnackbar = Snackbar.make(context.findViewById(R.id.coordinator), "定位失败 点击检测GPS设置", Snackbar.LENGTH_INDEFINITE)
                        mGpsSnackbar?.setAction("设置") { context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                        mGpsSnackbar?.setCallback(object : Snackbar.Callback() {
                            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                super.onDismissed(transientBottomBar, event)
                                mGpsSnackbar = null
                            }
                        })
                    }
                    mGpsSnackbar?.show()
                } else {
                    if (mSnackbar == null) {
                        mSnackbar =
                            Snackbar.make(context.findViewById(R.id.coordinator), "GPS信号较差,定位延迟，请耐心等待定位...", Snackbar.LENGTH_INDEFINITE)
                        mSnackbar?.setCallback(object : Snackbar.Callback() {
                            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                super.onDismissed(transientBottomBar, event)
                                mSnackbar = null
                            }
                        })
                    }
                    mSnackbar?.show()
                }
                // Only the -1 branch stores the event's track here, or an empty list when the
                // event has none.
                trackDataLast = event.track ?: ArrayList<LatLng>()
            }
            2 -> {
                context.finish()
            }
            else -> {
            }
        }
        // Overwritten on every event, so an event without a location resets it to null.
        mCenterBdLocation = event.currentLoc
        // Values other than 1, 0 and -1 leave both icons unchanged.
        when (event.gpsStatus) {
            1 -> {
                context.findViewById<ImageView>(R.id.iv_gps_map).setImageResource(R.drawable.ic_gps4)
                context.findViewById<ImageView>(R.id.iv_gps_info).setImageResource(R.drawable.ic_gps4)
            }
            0 -> {
                context.findViewById<ImageView>(R.id.iv_gps_map).setImageResource(R.drawable.ic_gps2)
                context.findViewById<ImageView>(R.id.iv_gps_info).setImageResource(R.drawable.ic_gps2)
            }
            -1 -> {
                context.findViewById<ImageView>(R.id.iv_gps_map).setImageResource(R.drawable.ic_gps0)
                context.findViewById<ImageView>(R.id.iv_gps_info).setImageResource(R.drawable.ic_gps0)
            }
        }

        // Each event that has a location restyles the blue dot with a transparent accuracy circle
        // and recenters at zoom 18, so the camera follows the runner.
        event.currentLoc?.let {
            val myLocationStyle = MyLocationStyle()// 设置定位蓝点的Style
            //初始化定位蓝点样式类
            myLocationStyle.showMyLocation(true)
            myLocationStyle.radiusFillColor(Color.TRANSPARENT)// 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.TRANSPARENT)// 设置圆形的边框颜色
            //设置定位蓝点的Style
            mAMap.setMyLocationStyle(myLocationStyle)
            mAMap.isMyLocationEnabled = true// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 18f))
            val trackList = RunningServiceImpl.getTrackList()
            // A new hint marker is added on each event until the service records its first point;
            // mNoTrackMarker holds only the latest one.
            if (trackList.isEmpty()) {
                mNoTrackMarker = mAMap.addMarker(MarkerOptions().position(it).snippet("正在努力定位中，跑步将在定位成功后开始记录"))

            } else {
                mNoTrackMarker?.remove()
            }
        }

        // Retries the area request on every event until areas are loaded.
        if (arraySchoolArea == null || arraySchoolArea!!.isEmpty()) {
            getSchoolArea()
        }


        //显示轨迹
        if (event.track!!.isNotEmpty()) {
            if (event.track!!.size > 1) {
                // drawArea clears the whole map when it draws, so the area is drawn before the
                // origin marker and polyline are added again.
                if (arraySchoolArea != null && arraySchoolArea!!.isNotEmpty()) {
                    drawArea(arraySchoolArea!!)
                }
                val initMarker = MarkerOptions()
                initMarker.position(LatLng(event.track!![0].latitude, event.track!![0].longitude))
                initMarker.draggable(false)
                initMarker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_origin)))
                mAMap.addMarker(initMarker)
            }
            //终点
            lastLocation = event.track?.last()
            // A polyline needs at least two points; a single point only updates lastLocation.
            if (event.track!!.size >= 2) {
                val polyline = PolylineOptions()
                    .addAll(event.track)
                    .width(10f)
                    .color(context.resources.getColor(R.color.orange))
                mAMap.addPolyline(polyline)
            }
        }

        //计算距离跑步里程
        val realDistance = RunningServiceImpl.getRunDistance()

        // Distance is kept in metres and shown in km, truncated to two decimal places: 1234
        // becomes 1.234 and then 1.23.
        context.findViewById<TextView>(R.id.tv_distance_info).text =
                DecimalFormat("0.00").format(BigDecimal(realDistance).divide(BigDecimal(1000)).setScale(2, RoundingMode.FLOOR))
        context.findViewById<TextView>(R.id.tv_distance).text =
                DecimalFormat("0.00").format(BigDecimal(realDistance).divide(BigDecimal(1000)).setScale(2, RoundingMode.FLOOR))

        // Calories are computed with integer arithmetic on metres. For 1234 m, gender "1" gives 3
        // * 1234 / 40 = 92, and any other value gives 1234 / 16 = 77.
        if (TextUtils.equals("1", UnirunApplication.instance().user?.gender)) {
            context.findViewById<TextView>(R.id.tv_kll).text = (3 * realDistance / 40).toString()
        } else {
            context.findViewById<TextView>(R.id.tv_kll).text = (realDistance / 16).toString()
        }
        // Splits the pace in seconds into minutes and seconds: 325 gives 5'25''.
        event.speed?.let {
            val result = it.divideAndRemainder(BigDecimal(60))
            context.findViewById<TextView>(R.id.tv_speed_info).text = DecimalFormat("0").format(result[0]) + "'" + DecimalFormat("00").format(result[1]) + "''"
        }
    }


    /**
     * 界面显示跑步时长信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(runningEvent: RunningEvent) {
        // Both time views get mm:ss from the service's elapsed seconds on every event, whatever
        // its code.
        context.findViewById<TextView>(R.id.tv_time).text = showTimeCountMin(runningEvent.runTtime)
        context.findViewById<TextView>(R.id.tv_run_time_info).text = showTimeCountMin(runningEvent.runTtime)
        // Service events: 3 asks for voice verification, 4 updates the verify countdown, 5 hides
        // it, 6 opens the result page or reports a failed upload, 7 replaces school areas, and 10
        // is a stop started by the service.
        when (runningEvent.event) {
            3 -> showVerify()
            4 -> {
                // Once verification has passed, the countdown stays hidden.
                if (mVerify == 1) {
                    context.findViewById<TextView>(R.id.tv_verify).visibility = View.GONE
                } else {
                    val vocalVerifyTime = mRunStandard?.vocalVerifyTime ?: 10
                    if (mVerify == 2 || mVerify == 0) {
                        // Seconds left to verify. With a verify time of 10 and a 600 s run, (10 +
                        // 2) * 60 - 600 = 120.
                        val time = (vocalVerifyTime + 2) * 60 - runningEvent.runTtime
                        val verify = String.format(runningVerify, time)
                        val spannableString = SpannableStringBuilder(verify)
                        // Shrinks the number and the character after it; for 120, the last four
                        // characters are set to 12sp.
                        spannableString.setSpan(AbsoluteSizeSpan(ScreenUtil.sp2px(12f)), verify.length - (time.toString().length + 1), verify.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                        context.findViewById<TextView>(R.id.tv_verify).text = spannableString
                        context.findViewById<TextView>(R.id.tv_verify).visibility = View.VISIBLE
                    }
                }
            }
            5 -> {
                context.findViewById<TextView>(R.id.tv_verify).visibility = View.GONE
                mAlertDialog?.dismiss()
            }
            6 -> {
                // A RunResult extra opens RunResultActivity with the record id as a Long (null if
                // absent) and the status. A Throwable goes to the shared error handler, and any
                // other extra is ignored.
                if (runningEvent.extra is RunResult) {
                    context.startActivity(
                        Intent().apply {
                            (runningEvent.extra as RunResult).let {
                                putExtra("recordid", it.recordId?.toLong())
                                putExtra("state", it.resultStatus)
                            }
                            setClass(context, RunResultActivity::class.java)
                        }
                    )
                } else if (runningEvent.extra is Throwable) {
                    ResponseExceptionHandler.handle(context, runningEvent.extra as Throwable)
                }
            }
            7 -> {
                //更新学校区域
                arraySchoolArea = runningEvent.extra as Array<SchoolBound>?
                if (arraySchoolArea != null && arraySchoolArea!!.isNotEmpty()) {
                    schoolAreaDataTemp(arraySchoolArea)
                }
            }

            // Same cleanup as a confirmed stop in checkRunRecord, including cancelling the
            // foreground notification.
            10 -> {
                //正常停止
                stopRun()
                modelImpl.commitRunRecord()
                context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
                context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(Constants.FOREGROUND_SERVICE_TAG)
            }
        }
    }

    /**
     * Runs on a long press of a stop button. It fills both rings, then tests minimum time, minimum
     * distance and voice verification, in that order. The first failed test shows a give-up or
     * continue dialog; if all pass, the run stops and is committed. It always returns false.
     */
    private fun checkRunRecord(): Boolean {
        context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 100f
        context.findViewById<CircleProgress>(R.id.progress_circular).value = 100f

        // Gender "1" picks the boy limits; a missing standard or limit counts as 0.
        val timeMin = (if (TextUtils.equals("1", UnirunApplication.instance().user?.gender)) {
            mRunStandard?.boyOnceTimeMin
        } else {
            mRunStandard?.girlOnceTimeMin
        }) ?: 0

        val distanceMin = (if (TextUtils.equals("1", UnirunApplication.instance().user?.gender)) {
            mRunStandard?.boyOnceDistanceMin
        } else {
            mRunStandard?.girlOnceDistanceMin
        }) ?: 0

        val runTime = RunningServiceImpl.getRunTime()
        // timeMin is in minutes and runTime in seconds, so a limit of 20 needs 1200 s.
        if (runTime < (timeMin * 60)) {
            //如果不足最低跑步时常提醒
            context.createAlertView(runErrorTime, "放弃成绩", "继续跑步", object : CallBack {

                override fun ok() {
                    context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
                    context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
                }

                override fun cancel() {
                    stopRun()
                    modelImpl.commitRunRecord()
                    context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
                    context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    manager.cancel(Constants.FOREGROUND_SERVICE_TAG)
                }
            })
        } else if (RunningServiceImpl.getRunDistance() < distanceMin) {
            //如果不足最低跑步里程提醒
            context.createAlertView(runErrorDistance, "放弃成绩", "继续跑步", object : CallBack {

                override fun ok() {
                    context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
                    context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
                }

                override fun cancel() {
                    stopRun()
                    modelImpl.commitRunRecord()
                    context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
                    context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    manager.cancel(Constants.FOREGROUND_SERVICE_TAG)
                }
            })
        } else if (mVerify != 1 && ((mRunStandard?.vocalVerifyTime ?: 10) + 2) * 60 >= runTime && runTime >= 0) {
            //未通过语音验证时提醒
            context.createAlertView(runErrorVolid, "放弃成绩", "继续跑步", object : CallBack {

                override fun ok() {
                    context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
                    context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
                }

                override fun cancel() {
                    stopRun()
                    modelImpl.commitRunRecord()
                    context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
                    context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    manager.cancel(Constants.FOREGROUND_SERVICE_TAG)
                }
            })
        } else {
            //正常停止
            stopRun()
            // Unlike the dialog paths, this path leaves the foreground notification in place.
            modelImpl.commitRunRecord()
            context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
            context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
        }
        return false
    }


    @OnClick(R.id.tv_confirm)
    fun onClick() {
        // Opens voice verification; the result returns to the activity under
        // REQUEST_CODE_VOCALVERIFY.
        context.startActivityForResult(Intent(context, VocalVerifyActivity::class.java), RunningActivity.REQUEST_CODE_VOCALVERIFY)
    }

    @OnLongClick(R.id.ll_stop_info)
    fun onStopAtInfo(view: View): Boolean {
        // Both stop buttons share checkRunRecord; returning false leaves the long press
        // unconsumed.
        checkRunRecord()
        return false
    }

    @OnLongClick(R.id.ll_stop)
    fun onStop(view: View): Boolean {
        checkRunRecord()
        return false
    }

    /**
     * A short tap only fills half a ring for one second as a hint; stopping needs a long press.
     */
    @OnClick(R.id.ll_stop, R.id.ll_stop_info)
    fun onClick(view: View) {
        when (view.id) {
            R.id.ll_stop -> {
                context.findViewById<CircleProgress>(R.id.progress_circular).value = 50f
                // 1秒后重置恢复初始状态
                view.postDelayed({
                    context.findViewById<CircleProgress>(R.id.progress_circular).value = 0f
                }, 1000)
            }

            R.id.ll_stop_info -> {
                context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 50f
                // 1秒后重置恢复初始状态
                view.postDelayed({
                    context.findViewById<CircleProgress>(R.id.progress_circular_info).value = 0f
                }, 1000)
            }
        }
    }


    /**
     * Always zooms to 19; the center argument is used only while no location event has set one.
     */
    override fun moveToCenter(zoom: Float, center: LatLng) {
        if (mCenterBdLocation == null) mCenterBdLocation = center
        mCenterBdLocation?.let {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it, 19f))
        }
    }

    /**
     * Marks the run as started in the rundata preferences, starts the running service, then tells
     * the server. The remind time is stored in seconds, so 10 minutes gives 600.
     */
    override fun startRun() {
        val remind = mRunStandard?.vocalVerifyTime ?: 10
        val sp = UnirunApplication.instance().getSharedPreferences("rundata", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putLong("sp_start_run_time", System.currentTimeMillis())
        editor.putBoolean("sp_start_run_status", true)
        editor.putInt("sp_run_remind_time", remind * 60)
        // apply updates the in-memory preferences at once and writes the file in the background,
        // before the service starts below.
        editor.apply()
        DaemonEnv.startServiceMayBind(RunningServiceImpl::class.java)
        ApiClient.instance
            .schoolApi
            .startUnirunRecord(UnirunApplication.instance().user?.studentId)
            .compose(context.bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(startRunSuccess, Consumer<Throwable> {
                // Errors go to the handler with empty callbacks; the local run keeps going.
                ResponseExceptionHandler.handle(context, it, false, {}, {}, {})
            })
    }

    /**
     * Places an end marker at the last track point, then stops the running service and the
     * notification service. The caller commits the record separately.
     */
    private fun stopRun() {
        lastLocation?.let {
            val initMarker = MarkerOptions()
            initMarker.position(it)
            initMarker.draggable(false)
            initMarker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_end)))
            mAMap.addMarker(initMarker)
        }
        RunningServiceImpl.stopService()
        context.stopService(Intent(context, NotificationService::class.java))
    }

    /**
     * Shown for event 3. It returns early while a prompt is already visible, so repeated events do
     * not stack dialogs.
     */
    private fun showVerify() {
        if (mAlertDialog != null && mAlertDialog!!.isShowing) return

        val view = LayoutInflater.from(context).inflate(R.layout.layout_vocalverify_dialog, null)
        mAlertDialog = AlertDialog.Builder(context, R.style.Dialog)
            .setView(view).create()

        val cancel = view.findViewById<TextView>(R.id.tv_cancel)
        val ok = view.findViewById<TextView>(R.id.tv_ok)

        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.setCancelable(true)
        // Declining sets mVerify to 0, which keeps the countdown visible on event 4 and the verify
        // check active in checkRunRecord.
        cancel.setOnClickListener {
            mVerify = 0
            mAlertDialog?.dismiss()

            //标示结束闹钟
            RunningServiceImpl.closeRemind()
            context.stopService(Intent(context, NotificationService::class.java))
        }

        // Accepting stops the reminder and opens VocalVerifyActivity; mVerify changes only through
        // setVerify.
        ok.setOnClickListener {
            RunningServiceImpl.closeRemind()
            context.stopService(Intent(context, NotificationService::class.java))
            mAlertDialog?.dismiss()  //语音验证
            val intent = Intent(context, VocalVerifyActivity::class.java)
            context.startActivityForResult(intent, RunningActivity.REQUEST_CODE_VOCALVERIFY)
        }
        // These later calls take effect: the prompt cannot be dismissed with back or by an outside
        // touch.
        mAlertDialog?.setCanceledOnTouchOutside(false)
        mAlertDialog?.setCancelable(false)
        mAlertDialog?.show()
        // The window is sized after show() to 300 by 300 dp, centered, with a transparent
        // background behind the layout.
        val dialogWindow = mAlertDialog?.window
        val layoutParams = dialogWindow?.attributes
        layoutParams?.width = DensityUtil.dp2px(300f)
        layoutParams?.height = DensityUtil.dp2px(300f)
        dialogWindow?.setGravity(Gravity.CENTER)
        dialogWindow?.attributes = layoutParams
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Result hooks: the valid one shows the success sheet, and the unvalid one shows the failure
     * cause.
     */
    override fun saveRunsultValid() {
        showResultView(true, null)
    }

    override fun saveRunsultUnvalid(failCause: String?) {
        showResultView(false, failCause)
    }


    /**
     * Builds a full-height bottom sheet with the user, verdict, time, distance, pace, commit time
     * and a static track map, all read from the service's static state when it opens. It cannot be
     * cancelled; only the return button closes it, and closing destroys its MapView.
     */
    private fun showResultView(valid: Boolean, failCause: String?) {
        val dialog = BottomSheetDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_runrecord_upload, null)
        val mapView: MapView = view.findViewById(R.id.mapView)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvUniName: TextView = view.findViewById(R.id.tv_uni_name)
        val tvCollage: TextView = view.findViewById(R.id.tv_collage)
        val tvResult: TextView = view.findViewById(R.id.tv_result)
        val ivResult: ImageView = view.findViewById(R.id.iv_result)
        val tvDistance: TextView = view.findViewById(R.id.tv_distance)
        val tvSpeed: TextView = view.findViewById(R.id.tv_result_speed)
        val tvTime: TextView = view.findViewById(R.id.tv_time)
        val tvCommitTime: TextView = view.findViewById(R.id.tv_commit_time)
        val tvReturnHome: TextView = view.findViewById(R.id.tv_return_home)

        tvName.text = UnirunApplication.instance().user?.studentName ?: ""
        tvUniName.text = UnirunApplication.instance().user?.schoolName ?: ""
        tvCollage.text = UnirunApplication.instance().user?.collegeName ?: ""

        // The sheet's own MapView needs onCreate before its map is used; onDestroy runs when the
        // sheet is dismissed.
        mapView.onCreate(null)

        if (valid) {
            tvResult.text = runRecordValid
            tvResult.setTextColor(context.resources.getColor(R.color.orange))
            ivResult.setImageDrawable(icSuccessDrawable)
        } else {
            // failCause fills the placeholder in runRecordUnvalid; a null cause is formatted as
            // the text "null".
            tvResult.text = String.format(runRecordUnvalid, failCause)
            tvResult.setTextColor(context.resources.getColor(R.color.red_33))
            ivResult.setImageDrawable(icFailDrawable)
        }

        val finalTime = RunningServiceImpl.getRunTime()
        val finalDistance = RunningServiceImpl.getRunDistance()

        //用时
        tvTime.text = showTimeCountHour(RunningServiceImpl.getRunTime())
        //里程
        tvDistance.text = DecimalFormat("0.00").format(BigDecimal(finalDistance).divide(BigDecimal(1000)).setScale(2, RoundingMode.FLOOR))
        //配速
        val df = DecimalFormat("0.00")
        // Dividing by a zero distance would fail, so this shows 0'00'' ("0.00" with the dot
        // replaced).
        if (finalDistance == 0) {
            tvSpeed.text = df.format(0L).replace(".", "'") + "''"
        } else {
            // Seconds per metre to three places, times 1000, gives seconds per km: 1500 s over
            // 5000 m is 0.300, then 300, shown as 5'00''.
            tvSpeed.text = BigDecimal(finalTime)
                .divide(BigDecimal(finalDistance), 3, RoundingMode.FLOOR)
                .multiply(BigDecimal(1000))
                .divideAndRemainder(BigDecimal(60))
                .let {
                    DecimalFormat("0").format(it[0]) + "'" + DecimalFormat("00").format(it[1]) + "''"
                }
        }

        // The pattern puts the date and the time on two lines.
        val sdf = SimpleDateFormat("yyyy-MM-dd \n HH:mm")
        val calendar = Calendar.getInstance()
        tvCommitTime.text = sdf.format(calendar.time)

        // Opens home only if it is not already on the activity stack, then closes this screen.
        tvReturnHome.setOnClickListener {
            dialog.dismiss()
            if (ActivityStack.getActivity(HomeActivity::class.java) == null) {
                context.startActivity<HomeActivity>()
            }
            context.finish()
        }
        // A static preview, with gestures and zoom buttons turned off.
        mapView.map.uiSettings.isAllGesturesEnabled = false
        mapView.map.uiSettings.isZoomControlsEnabled = false

        val trackList = RunningServiceImpl.getTrackList()
        //跑步轨迹
        if (trackList != null && trackList.isNotEmpty()) {
            val first = trackList.first()
            val initMarker = MarkerOptions()
            initMarker.position(first)
            initMarker.draggable(false)
            initMarker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_origin)))
            mapView.map.addMarker(initMarker)

            val last = trackList.last()
            val latLng = LatLng(last.latitude, last.longitude)
            if (trackList.size >= 2) {
                //终点
                val endMarker = MarkerOptions().position(last).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_end)))
                mapView.map.addMarker(endMarker)
                val polyline = PolylineOptions()
                    .addAll(trackList)
                    .width(10f)
                    .color(context.resources.getColor(R.color.orange))
                mapView.map.addPolyline(polyline)
                // Bounds mirrored around the first point, padded by 20 px, keep the start point in
                // the middle of the view.
                mapView.map.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(first, trackList), 20))
            }
        } else {
            // With no track, the camera goes to the service's center location if it has one.
            val latLng = RunningServiceImpl.getCenterLocation()
            latLng?.let {
                mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 18f))
            }
        }

        dialog.setContentView(view)
        // The parent exists only after setContentView; its behavior and gravity are set on it.
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // measure(0, 0) gives the unconstrained height, which becomes the peek height.
        view.measure(0, 0)
        behavior.peekHeight = view.measuredHeight
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        parent.layoutParams = params
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                mapView.onDestroy()
            }
        })
        val window = dialog.window
        // The design library's sheet container is forced to full height and opened expanded.
        val sheetView = window.decorView.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val layoutparams = sheetView.layoutParams
        layoutparams!!.height = ViewGroup.LayoutParams.MATCH_PARENT
        sheetView!!.layoutParams = layoutparams
        val sheetBehavior = BottomSheetBehavior.from(sheetView)
        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Any collapse is undone, so the sheet stays expanded.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        dialog.show()
    }


    /**
     * Each point and its mirror image through centerpoint are included, so centerpoint ends up in
     * the middle. Center (30, 120) with point (30.01, 120.02) also adds (29.99, 119.98).
     */
    private fun getLatLngBounds(centerpoint: LatLng?, pointList: List<LatLng>): LatLngBounds {
        val b = LatLngBounds.builder()
        if (centerpoint != null) {
            val pointSize = pointList.size
            for (i in 0 until pointSize) {
                val p = pointList[i]
                // 以中心点为对称点，同时包含轨迹点及其对称点
                val p1 = LatLng(2 * centerpoint.latitude - p.latitude, 2 * centerpoint.longitude - p.longitude)
                b.include(p)
                b.include(p1)
            }
        }
        return b.build()
    }

    override fun onDestroy() {
        // Pairs with the constructor's registration; it also stops and frees the location client.
        EventBus.getDefault().unregister(this)
        locationClient?.stopLocation()
        locationClient?.onDestroy()
    }

    /**
     * Formats seconds as mm:ss by adding a leading 0 and keeping the last two digits: 125 gives
     * "02:05".
     */
    private fun showTimeCountMin(time: Int): String {
        val minuteStr = "0" + time / 60
        val minue = minuteStr.substring(minuteStr.length - 2, minuteStr.length)
        val secondStr = "0" + (time - time / 60 * 60)
        val sec = secondStr.substring(secondStr.length - 2, secondStr.length)
        return "$minue:$sec"
    }

    /**
     * Same scheme for hh:mm:ss: 3725 gives hour 01, with 125 s left, then minute 02 and second 05,
     * so "01:02:05".
     */
    private fun showTimeCountHour(time: Int): String {
        val hourStr = "0" + time / 3600
        println("hour=$hourStr")
        val hour = hourStr.substring(hourStr.length - 2, hourStr.length)
        println("hour2=$hour")
        var minueStr = time - (time / 3600 * 3600)// 取余小时后剩下的分秒数
        minueStr = minueStr / 60

        val minueStr2 = "0$minueStr"
        println("minue=$minueStr2")
        val minue = minueStr2.substring(minueStr2.length - 2, minueStr2.length)
        println("minue2=$minue")

        val secondStr = "0" + (time - time / 3600 * 3600 - minueStr * 60)
        println("sec=$secondStr")
        val sec = secondStr.substring(secondStr.length - 2, secondStr.length)
        println("sec2=$sec")

        val timeCount = "$hour:$minue:$sec"
        println("timeCount=$timeCount")
        return timeCount
    }

    @Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE") // Throwable.printStackTrace seen through the JDK 17 module
    private fun getSchoolArea() {
        // Requests areas for the user's school (0 without a user). It is tied to the activity
        // lifecycle, and errors only print their stack trace.
        ApiClient.instance
            .schoolApi
            .getSchoolArea(UnirunApplication.instance().user?.schoolId ?: 0)
            .compose(context.bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(schoolAreaLoaded, Consumer<Throwable> { e ->
                ResponseExceptionHandler.handle(context, e, false,
                    { e.printStackTrace() },
                    { e.printStackTrace() },
                    { e.printStackTrace() })
            })
    }

    /**
     * 将查询到的有效校区，数据存入表
     */
    private fun schoolAreaDataTemp(bounds: Array<SchoolBound>? = null) {
        // Clears every row in the table, for all students, before inserting again.
        DaoManager.instance.daoSession?.schoolAreaTempDao?.deleteAll()
        bounds!!.forEachIndexed { index, bound ->
            val siteBound = bound.siteBound!!
            // Same four-point rule as schoolAreaLoaded; num keeps the index in the input array, so
            // skipped entries leave gaps.
            if (siteBound.split(",").size >= 4) {
                DaoManager.instance.daoSession?.schoolAreaTempDao?.insert(SchoolAreaTemp().apply {
                    num = index
                    // Rows are tagged with the user id, or 0 without a user; getSchoolAreaFromDB
                    // reads rows back by this id.
                    studentId = UnirunApplication.instance().user?.userId ?: 0
                    boundCenter = bound.boundCenter
                    this.siteBound = bound.siteBound
                    siteName = bound.siteName
                })
            }
        }
        // Reading back rebuilds arraySchoolArea and AreaData from the stored rows and draws them.
        getSchoolAreaFromDB()
    }

    private fun getSchoolAreaFromDB() {
        // The !! throws when there is no dao session.
        arraySchoolAreaTemp = DaoManager.instance.daoSession?.schoolAreaTempDao!!.queryBuilder()
            .where(SchoolAreaTempDao.Properties.StudentId.eq(UnirunApplication.instance().user?.userId))
            .list()
        // An empty result leaves arraySchoolArea and AreaData as they were.
        if (arraySchoolAreaTemp?.isNotEmpty() == true) {
            arraySchoolArea = arraySchoolAreaTemp?.map {
                SchoolBound().apply {
                    boundCenter = it.boundCenter
                    siteBound = it.siteBound
                    siteName = it.siteName
                }
            }?.toTypedArray()
            // AreaData's list is replaced with the rows read back, not appended to.
            AreaData.schoolBoundList.clear()
            AreaData.schoolBoundList = arraySchoolArea?.toMutableList() ?: ArrayList()

        }
        // Draws whatever arraySchoolArea holds, from this read or an earlier one.
        arraySchoolArea?.let {
            drawArea(it)
        }
    }

    /**
     * Does nothing until the location listener has stored a successful fix; a fix of exactly (0.0,
     * 0.0) counts as no fix, and an empty area list draws nothing. mAMap.clear() removes every
     * overlay, including track, markers and polygon, so callers draw the area before adding
     * markers or the polyline.
     */
    private fun drawArea(data: Array<SchoolBound>) {
        val currentLatLng = LatLng(this.currentLocation?.latitude ?: 0.0, this.currentLocation?.longitude ?: 0.0)
        if (currentLatLng.latitude == 0.0 && currentLatLng.longitude == 0.0) {
            Log.i("当前位置：", "空")
            return
        }
        if (data.isEmpty()) return

        mAMap.clear()

        // Picks the area whose center is nearest to the fix by straight-line distance. The first
        // area sets the starting minimum, and a tie keeps the earlier index.
        var choiceArea = 0
        var cuurentDisance = 0.0f
        data.forEachIndexed { index, bound ->
            val boundCenter = bound.boundCenter
            // Centers are stored as "lon-lat": after splitting on '-', index 1 is latitude and
            // index 0 is longitude. A missing center counts as (0.0, 0.0).
            val siteCenter = LatLng(
                boundCenter?.split("-")?.get(1)?.toDouble() ?: 0.0,
                boundCenter?.split("-")?.get(0)?.toDouble() ?: 0.0
            )

            val disance = AMapUtils.calculateLineDistance(currentLatLng, siteCenter)
            if (index == 0) {
                cuurentDisance = disance
            }
            if (disance < cuurentDisance) {
                choiceArea = index
                cuurentDisance = disance
            }
        }

        //当前可选区域
        val siteBound = data[choiceArea].siteBound!!
        //显示
        val areaLocList = siteBound.split(",")
        // Boundary points use the same "lon-lat" form, separated by commas, in polygon order.
        val latLngList = ArrayList<LatLng>()
        areaLocList.forEach { point ->
            val lat = point.split("-")[1].toDouble()
            val lon = point.split("-")[0].toDouble()
            latLngList.add(LatLng(lat, lon))
        }
        // Drawn as a translucent dark polygon with a thin outline.
        val polygonOptions = PolygonOptions()
        polygonOptions.addAll(latLngList)
        polygonOptions.strokeWidth(1f)
            .strokeColor(Color.argb(50, 1, 1, 1))
            .fillColor(Color.argb(50, 1, 1, 1))
        mAMap.addPolygon(polygonOptions)
    }


    /**
     * Disables map rotation, starts continuous location with the default option, and requests
     * areas from the server.
     */
    private fun initLocation() {
        mAMap = context.findViewById<MapView>(R.id.mapView).map
        mAMap.uiSettings?.isRotateGesturesEnabled = false  // 禁止旋转手势
        //初始化定位
        locationClient = AMapLocationClient(context.getApplication())
        //设置定位回调监听
        locationOption = getDefaultOption()
        // The option and listener are set before startLocation, so the first fix already uses
        // them.
        locationClient!!.setLocationOption(locationOption)
        locationClient!!.setLocationListener(LocationListener())
        locationClient!!.startLocation()
        getSchoolArea()
    }

    /**
     * 默认的定位参数
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        // Continuous high-accuracy updates every 2 s; the fixes go only to LocationListener.
        return AMapLocationClientOption().apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
            isGpsFirst = false//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
            httpTimeOut = 30000//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
            interval = 2000//可选，设置定位间隔。默认为2秒
            isNeedAddress = true//可选，设置是否返回逆地理地址信息。默认是true
            isOnceLocation = false//可选，设置是否单次定位。默认是false
            isOnceLocationLatest = false//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
            isSensorEnable = false//可选，设置是否使用传感器。默认是false
            isWifiScan = true //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
            isLocationCacheEnable = true //可选，设置是否使用缓存定位，默认为true
            geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        }
    }

    /**
     * Keeps the latest successful fix for drawArea. A failed fix leaves the previous one in place,
     * and nothing is drawn from here.
     */
    inner class LocationListener : AMapLocationListener {

        override fun onLocationChanged(location: AMapLocation?) {
            if (location != null) {
                if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    //记录当前位置
                    currentLocation = location
                }
            }

        }
    }
}

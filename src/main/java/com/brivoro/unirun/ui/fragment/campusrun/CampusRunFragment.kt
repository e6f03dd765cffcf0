/*
 * Builds the campus-run home screen: it shows the cached run standard, loads the student's
 * semester progress through the presenter, and pins a one-shot location fix on a map that cannot
 * be touched or zoomed. School-area boundaries are fetched when the view is created and posted on
 * EventBus as CampusRunEvent. This fragment's own subscriber receives them and stores them as
 * SchoolAreaTemp rows. Tapping the run button passes several checks before the presenter is asked
 * for vocal status, and the presenter can then call startRun. EventBus registration and the
 * location client are tied to onCreate/onDestroy, while the map view follows the view lifecycle
 * callbacks.
 */
package com.brivoro.unirun.ui.fragment.campusrun

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils

import butterknife.BindString
import butterknife.OnClick

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.data.SchoolAreaTemp
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.entities.SchoolBound
import com.brivoro.unirun.entities.SemesterRun
import com.brivoro.unirun.greendao.DaoManager
import com.brivoro.unirun.greendao.TrackDao
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.service.runjob.IntentWrapper
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.activity.running.RunningActivity
import com.brivoro.unirun.ui.activity.userinfo.UserInfoActivity
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.ScreenUtil
import com.brivoro.unirun.utils.event.CampusRunEvent
import com.brivoro.unirun.utils.event.VocalEnrollEvent
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.daoSession
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager

import java.text.DecimalFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_campus_run.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast

@LayoutResAnnation(R.layout.fragment_campus_run)
class CampusRunFragment : BaseFragment<HomeActivity, CampusRunInterface.CampusRunPresenter>(), CampusRuntPresenterImpl.CampusRunView {


    /**
     * Set by the host through setOnActivityCallback and used only when the user chooses to upload
     * an earlier run; if it was never set, that choice does nothing.
     */
    private var mActivityCallback: onActivityCallback? = null

    /**
     * ButterKnife fills this format string, which setSemesterRunInfo fills with runValidCount.
     */
    @BindString(R.string.campus_run_count)
    lateinit var compusRunCount: String

    @BindString(R.string.campus_run_count_standard)
    lateinit var compusRunCountStandard: String
    /**
     * Taken from mapView in onViewCreated and set to null in onDestroy, so a late location
     * callback skips all map calls through the safe calls.
     */
    var mAmap: AMap? = null
    var mRunStandard: RunStandard? = null
    /**
     * Holds the last successful fix and is passed to RunningActivity by startRun; it stays null
     * until a fix succeeds.
     */
    var currentLocation: AMapLocation? = null
    private var mLocationListener: LocationLister? = null
    /**
     * Built at construction from the application instance; its listener and options are attached
     * in onViewCreated, and startLocation runs each time the fragment becomes visible with
     * location permission.
     */
    var mLocationClient = AMapLocationClient(UnirunApplication.instance())
    /**
     * Switches root_view between loading, content, empty and error states; it is null until
     * onViewCreated runs.
     */
    private var pageManager: MyPageManager? = null

    @BindString(R.string.campus_run_verify_time)
    lateinit var runVerifyTime: String
    override val layoutView: View?
        get() = view

    override fun setPresenter(): CampusRunInterface.CampusRunPresenter {
        // The fragment is passed in both constructor positions of the presenter.
        return CampusRuntPresenterImpl(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, before onViewCreated calls getSchoolArea, lets the fragment's own
        // subscriber receive the result; it is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The map view needs onCreate with the saved state before use; turning off all gestures
        // and zoom controls leaves the map for display only.
        mapView?.run {
            onCreate(savedInstanceState)
            map.run {
                uiSettings.run {
                    isAllGesturesEnabled = false
                    isZoomControlsEnabled = false
                }
            }
        }
    }

    /**
     * Time of the last ACTION_DOWN on iv_runstandard; it is compared with a 200 ms threshold to
     * tell a tap from a press-and-hold.
     */
    var mPressdTime = System.currentTimeMillis()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getSchoolArea()
        // A press-and-hold on the icon shows the standard panel while the finger is held. On down,
        // alphaAnimAction is queued for 200 ms. Releasing sooner cancels it and shows a toast
        // asking for a long press. A later release fades the run panel back in and restores
        // visibility after 200 ms. Example: release at 150 ms gives only the toast, while release
        // at 900 ms shows the standard panel from 200 ms until the release.
        iv_runstandard.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                when (motionEvent.action) {
                   MotionEvent.ACTION_DOWN->{
                       mPressdTime = System.currentTimeMillis()
                       iv_runstandard.postDelayed(alphaAnimAction, 200)
                   }
                    MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->{
                        if (System.currentTimeMillis() - mPressdTime < 200 ){
                            iv_runstandard.removeCallbacks(alphaAnimAction)
                            context?.toast("请长按查看")
                        }
                        else{
                            val animAlpahIn = AnimationUtils.loadAnimation(
                                    context,
                                    R.anim.anim_alpha_in
                            )
                            val animAlpahOut = AnimationUtils.loadAnimation(
                                    context,
                                    R.anim.anim_alpha_out
                            )
                            include_run.startAnimation(animAlpahIn)
                            iv_runstandard.startAnimation(animAlpahIn)
                            include_run_standard.startAnimation(animAlpahOut)
                            iv_runstandard.postDelayed({
                                include_run_standard.visibility = View.GONE
                                include_run.visibility = View.VISIBLE
                                iv_runstandard.visibility = View.VISIBLE
                            }, 200)
                        }
                    }
                }
                // Returning true consumes ACTION_DOWN, so the view also gets the UP or CANCEL that
                // ends the gesture.
                return true
            }
        })
        mapView.map.uiSettings.run {
            isAllGesturesEnabled = false
        }
        mLocationListener = LocationLister()
        // Returns null when no standard was cached; setRunStandardInfo then shows "null-null" for
        // times and "0.0-0.0" for distances.
        mRunStandard = PreUtil("sp_name_app").getValue("sp_app_runstandard", RunStandard::class, null) as RunStandard?
        setRunStandardInfo()
        mAmap = mapView.map
        mLocationClient.setLocationListener(mLocationListener)
        mLocationClient.setLocationOption(getDefaultOption())
        // The built-in my-location layer stays on only until the first successful fix, when the
        // listener turns it off and draws its own pin.
        mAmap?.isMyLocationEnabled = true
        // Retry and a tap on the empty view both ask for semester info again with the current user
        // id and semester year, then show loading until the presenter calls setSemesterRunInfo,
        // showEmpty or showError.
        pageManager = MyPageManager.init(root_view, object : MyPageListener() {
            override fun onReallyRetry() {
                mPresenter?.getSemesterRunInfo(
                        UnirunApplication.instance().user?.userId,
                        mRunStandard?.semesterYear
                )
                pageManager?.showLoading()
            }

            override fun onEmtptyViewClicked(emptyView: View) {
                super.onEmtptyViewClicked(emptyView)
                mPresenter?.getSemesterRunInfo(
                        UnirunApplication.instance().user?.userId,
                        mRunStandard?.semesterYear
                )
                pageManager?.showLoading()
            }
        }
        )
        progress_circular.setOnClickListener {
            startActivity<UserInfoActivity>()
        }
    }

    /**
     * Runs once the icon has been held for 200 ms: it fades out the run panel and the icon and
     * shows the standard panel. INVISIBLE, unlike GONE, keeps the icon's space in the layout.
     */
    val alphaAnimAction = Runnable {
        val animAlpah = AnimationUtils.loadAnimation(
                context,
                R.anim.anim_alpha_out
        )
        include_run.startAnimation(animAlpah)
        iv_runstandard.startAnimation(animAlpah)
        include_run_standard.visibility = View.VISIBLE
        include_run.visibility = View.GONE
        iv_runstandard.visibility = View.INVISIBLE
    }

    //        获取 LocationClientOption
    private fun getDefaultOption(): AMapLocationClientOption {
        // High-accuracy, single-shot mode with an address requested, so each startLocation call
        // yields one fix whose description fills tv_address.
        var mOption: AMapLocationClientOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.isGpsFirst = false//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.httpTimeOut = 30000//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.interval = 2000//可选，设置定位间隔。默认为2秒
        mOption.isNeedAddress = true//可选，设置是否返回逆地理地址信息。默认是true
        mOption.isOnceLocation = true   //可选，设置是否单次定位。默认是false
        mOption.isOnceLocationLatest = false //可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.isSensorEnable = false//可选，设置是否使用传感器。默认是false
        mOption.isWifiScan = true //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.isLocationCacheEnable = true //可选，设置是否使用缓存定位，默认为true
        return mOption
    }


    /**
     * Reloads the cached standard, which may have changed since onViewCreated, then requests
     * semester info and shows loading. It asks for fine-location permission and starts a single
     * fix only if the permission is granted.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val pre = PreUtil("sp_name_app")
        mRunStandard = pre.getValue("sp_app_runstandard", RunStandard::class, null) as RunStandard?
        setRunStandardInfo()
        mPresenter?.getSemesterRunInfo(
                UnirunApplication.instance().user?.userId,
                mRunStandard?.semesterYear
        )
        pageManager?.showLoading()
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { t ->
                    if (t) {
                        mLocationClient.startLocation()
                    }
                }
    }

    /**
     * Requests a fresh single fix each time the fragment becomes visible again, again only with
     * fine-location permission.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe { t ->
                        if (t) {
                            mLocationClient.startLocation()
                        }
                    }
        }
    }

    /**
     * Tapping the run button passes several gates in order. The first tap ever only shows the
     * keep-alive whitelist prompt and clears the flag. A missing cached standard returns silently.
     * instanceSemester must fall in 1..3. Leftover effective tracks block a new run. Only after
     * all these checks does the storage-permission path start the presenter flow.
     */
    @OnClick(R.id.iv_run)
    fun onClick() {
        val pre = PreUtil("sp_name_app")
        val isFirst = pre.getValue<Boolean>("sp_app_run_first", Boolean::class, true)
        if (isFirst) {
            IntentWrapper.whiteListMatters(mActivity, "Unirun跑步记录的持续运行")
            pre.setValue("sp_app_run_first", false)
            return
        }
        val mRunStandard = PreUtil("sp_name_app").getValue("sp_app_runstandard", RunStandard::class, null) as RunStandard?
        if (mRunStandard == null) {
            return
        }
        // A null value, or a value such as 0 or 4, shows the not-configured alert and stops.
        if (mRunStandard.instanceSemester == null || mRunStandard.instanceSemester?.toInt() !in 1..3) {
            context?.createAlertView("该功能校方未配置完成,暂时无法使用")
            return
        }
        val pre1 = PreUtil("rundata")
        val runStatus = pre1.getValue("sp_start_run_status", Boolean::class, null) as Boolean?
        if (UnirunApplication.instance().dataBase.trackDao.queryBuilder().where(TrackDao.Properties.Effective.eq(1)).count() > 0) {
            if (runStatus != null && !runStatus) {
                context?.createAlertView(
                        "您还有未上传的跑步成绩，请先上传上一次的跑步成绩。",
                        "放弃成绩", "上传成绩",
                        object : CallBack {
                            // Discarding deletes every track and clears the "rundata" preferences.
                            // It then takes the same storage-permission path as a fresh start.
                            override fun cancel() {
                                context?.daoSession()?.trackDao?.deleteAll()
                                pre1.clear()
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe { t ->
                                            if (t) {
                                                mPresenter?.getVocalStatus()
                                            }else{
                                               context?.toast("跑步需要读写权限，请授予权限")
                                            }
                                        }
                            }

                            // Uploading is left to the host activity through mActivityCallback.
                            override fun ok() {
                                mActivityCallback?.onCommitRunLocal()
                            }
                        }
                )
            }
            return
        }
        // With no pending tracks, storage permission is required. If granted, the old tracks and
        // run preferences are wiped before the presenter checks vocal status. If denied, a toast
        // explains that the permission is needed.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { t ->
                    if (t) {
                        context?.daoSession()?.trackDao?.deleteAll()
                        pre1.clear()
                        mPresenter?.getVocalStatus()
                    }else{
                        context?.toast("跑步需要读写权限，请授予权限")
                    }
                }
    }

    /**
     * Gender "1" uses the boy fields and anything else, including a null user, uses the girl
     * fields. Distances are stored in metres and shown in kilometres with one decimal: 2500 and
     * 3000 become "2.5-3.0". Time bounds are shown as stored.
     */
    override fun setRunStandardInfo() {
        val user = UnirunApplication.instance().user
        if (TextUtils.equals("1", user?.gender)) {
            tv_time.text = "${mRunStandard?.boyOnceTimeMin}-${mRunStandard?.boyOnceTimeMax}"
            val mDecimalFormat = DecimalFormat("0.0")//构造方法的字符格式这里如果小数不足1位,会以0补足.
            val minDistance = mDecimalFormat.format(((mRunStandard?.boyOnceDistanceMin ?: 0) / 1000f));//format 返回的是字符串
            val mDecimalFormat1 = DecimalFormat("0.0")//构造方法的字符格式这里如果小数不足1位,会以0补足.
            val maxDistance = mDecimalFormat1.format((mRunStandard?.boyOnceDistanceMax ?: 0) / 1000f);//format 返回的是字符串
            tv_mileage.text = "$minDistance-$maxDistance"
            tv_verify.text = String.format(runVerifyTime, mRunStandard?.vocalVerifyTime)
        } else {
            val mDecimalFormat1 = DecimalFormat("0.0")//构造方法的字符格式这里如果小数不足1位,会以0补足.
            val minDistance = mDecimalFormat1.format(((mRunStandard?.girlOnceDistanceMin ?: 0) / 1000f));//format 返回的是字符串
            val mDecimalFormat2 = DecimalFormat("0.0")//构造方法的字符格式这里如果小数不足1位,会以0补足.
            val maxDistance = mDecimalFormat2.format((mRunStandard?.girlOnceDistanceMax ?: 0) / 1000f);//format 返回的是字符串
            tv_time.text = "${mRunStandard?.girlOnceTimeMin}-${mRunStandard?.girlOnceTimeMax}"
            tv_mileage.text = "$minDistance-$maxDistance"
            tv_verify.text = String.format(runVerifyTime, mRunStandard?.vocalVerifyTime)
        }
    }

    /**
     * Both count strings get a 20sp span from index 2 up to, but not including, the last
     * character. For example, an 8-character result enlarges characters 2 to 6. The format strings
     * must therefore produce at least three characters.
     */
    override fun setSemesterRunInfo(arg: SemesterRun) {
        pageManager?.showContent()
        val s = String.format(compusRunCount, arg.runValidCount)
        val style = SpannableStringBuilder(s)
        style.setSpan(AbsoluteSizeSpan(ScreenUtil.sp2px(20f)), 2, s.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_run_count.text = style
        val user = UnirunApplication.instance().user
        // The required total run count follows the same gender rule as setRunStandardInfo, and a
        // missing standard gives 0.
        val mRunStandardCount = if (TextUtils.equals("1", user?.gender)) mRunStandard?.boyAllRunTime ?: 0 else mRunStandard?.girlAllRunTime ?: 0
        val s2 = String.format(compusRunCountStandard, mRunStandardCount)
        val style2 = SpannableStringBuilder(s2)
        style2.setSpan(AbsoluteSizeSpan(ScreenUtil.sp2px(20f)), 2, s2.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_run_count_standard.text = style2
        val user1 = UnirunApplication.instance().user
        val mRunStandardDis = if (TextUtils.equals("1", user1?.gender)) mRunStandard?.boyAllRunDistance ?: 0 else mRunStandard?.girlAllRunDistance ?: 0
        // The ring works in kilometres: with 120000 m required and 45500 m valid, it shows 45.5
        // out of 120.
        progress_circular.setMaxValue(mRunStandardDis / 1000f)
        progress_circular.setValue((arg.runValidDistance ?: 0) / 1000f)
        tv_hello.text = getHourOfDay()
    }

    /**
     * Picks a greeting from the local hour: 6–10, 11–12, 13–17 and 18–23 each have their own
     * greeting. Hours 0–5 keep the default, so 5 gets the default and 12 gets the noon greeting.
     * The student name is appended and becomes "null" when there is no user.
     */
    private fun getHourOfDay(): String {
        val c = Calendar.getInstance()
        val hour = c.get(Calendar.HOUR_OF_DAY)
        var hourOfDay = "你好,"
        if (hour in 6..10) {
            hourOfDay = "上午好，"
        } else if (hour in 11..12) {
            hourOfDay = "中午好，"
        } else if (hour in 13..17) {
            hourOfDay = "下午好，"
        } else if (hour in 18..23) {
            hourOfDay = "晚上好，"
        }
        return hourOfDay + UnirunApplication.instance().user?.studentName
    }


    /**
     * Clears every stored track again so the new run starts with an empty table. It passes the
     * last fix, which may be null, to RunningActivity.
     */
    override fun startRun() {
        val intent = Intent(context, RunningActivity::class.java)
        intent.putExtra("intent_locatoin", currentLocation)
        context?.daoSession()?.trackDao?.deleteAll()
        context?.startActivity(intent)
    }

    override fun showContent() {
        pageManager?.showContent()
    }

    override fun showEmpty() {
        pageManager?.showEmpty()
    }

    override fun showError() {
        pageManager?.showError()
    }

    /**
     * The host registers here to handle the upload choice from the pending-result dialog.
     */
    fun setOnActivityCallback(onActivityCallback: onActivityCallback) {
        this.mActivityCallback = onActivityCallback
    }

    interface onActivityCallback {
        fun onCommitRunLocal()
    }


    /**
     * Only successful fixes change the screen; failed or null results leave the map and address as
     * they were.
     */
    inner class LocationLister : AMapLocationListener {
        override fun onLocationChanged(locatoin: AMapLocation?) {
            if (locatoin != null) {
                if (locatoin.errorCode == AMapLocation.LOCATION_SUCCESS) {//设置缩放级别
                    currentLocation = locatoin
                    mAmap?.isMyLocationEnabled = false
                    // Clearing the map before adding the pin keeps only one marker, even after
                    // several fixes.
                    mAmap?.clear()
                    // Zoom level 17 centres the camera on the fix.
                    mAmap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(locatoin.latitude, locatoin.longitude), 17f))
                    //将地图移动到定位点
                    //添加图钉
                    val markerOptions = MarkerOptions()
                    markerOptions.position(LatLng(locatoin.latitude, locatoin.longitude))
                    markerOptions.draggable(false)
                    markerOptions.icon(
                            BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context?.resources, R.drawable.ic_location)))
                    mAmap?.addMarker(markerOptions)
                    // A null description shows an empty address rather than "null".
                    tv_address.text = locatoin.description ?: ""
                }
            }
        }
    }


    /**
     * The map view must receive resume, pause and save-state calls alongside the fragment for its
     * lifecycle to work.
     */
    override fun onResume() {
        super.onResume()
        //在activity执行onResume时必须调用mMapView. onResume ()，实现地图生命周期管理
        mapView?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }


    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    /**
     * Detaches and stops the location client, and unregisters from EventBus to match the
     * registration in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAmap = null
        mLocationClient.unRegisterLocationListener(mLocationListener)
        mLocationClient.stopLocation()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The map view is destroyed with the fragment's view; by onDestroy the synthetic lookup finds no view.
     */
    override fun onDestroyView() {
        mapView?.onDestroy()
        super.onDestroyView()
    }

    /**
     * Only tag 1, the success case from getSchoolArea, is handled: its extra is cast to the
     * boundary array and saved. Tags -1 (empty result) and -2 (request failure) are posted but
     * ignored here.
     */
    @Subscribe
    fun onEvent(event: CampusRunEvent) {
        when (event?.tag) {
            1 -> {
                saveSchoolAreaToDB(event.extra as Array<SchoolBound>?)
            }

        }
    }

    /**
     * An enrollment event with tag 1 makes the presenter refresh its mode.
     */
    @Subscribe
    fun onEvent(event: VocalEnrollEvent) {
        when (event.tag) {
            1 -> {
                mPresenter?.refreshMode()
            }
        }
    }




    /**
     * Uses school id 0 when there is no user. The request is bound to the fragment lifecycle, and
     * results are handled on the scheduler from SchedulerProvider. A non-empty array is posted as
     * tag 1 and an empty or null result as tag -1. Each of the three error callbacks posts tag -2.
     */
    private fun getSchoolArea() {
        ApiClient.instance.schoolApi
                .getSchoolArea(UnirunApplication.instance().user?.schoolId ?: 0)
                .compose(this.bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    if (it != null && it.isNotEmpty()) {
                        EventBus.getDefault().post(CampusRunEvent(1, 0, it))
                    } else {
                        EventBus.getDefault().post(CampusRunEvent(-1, 0, null))
                    }
                }, {
                    ResponseExceptionHandler.handle(context,it, false,{
                        EventBus.getDefault().post(CampusRunEvent(-2, 0, null))
                    },{
                        EventBus.getDefault().post(CampusRunEvent(-2, 0, null))
                    },{
                        EventBus.getDefault().post(CampusRunEvent(-2, 0, null))
                    })
                })
    }

    /**
     * Replaces the whole SchoolAreaTemp table only for a non-empty array; null or empty input
     * keeps the old rows. Each row's num is its array index, so three boundaries become rows 0, 1
     * and 2. studentId falls back to 0 when there is no user.
     */
    private fun saveSchoolAreaToDB(it: Array<SchoolBound>? = null) {
        if (it != null && it.isNotEmpty()) {
            DaoManager.instance.daoSession.schoolAreaTempDao?.deleteAll()
            for (index in it.indices) {
                var mSchoolArea = it[index]
                var schoolAreaTemp  = SchoolAreaTemp()
                schoolAreaTemp.num = index
                schoolAreaTemp.studentId = UnirunApplication.instance().user?.userId ?:0
                schoolAreaTemp.boundCenter = mSchoolArea.boundCenter
                schoolAreaTemp.siteBound = mSchoolArea.siteBound
                schoolAreaTemp.siteName = mSchoolArea.siteName
                DaoManager.instance.daoSession.schoolAreaTempDao?.insert(schoolAreaTemp)
            }
        }
    }
}

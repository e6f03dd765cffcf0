/*
 * Runs the campus-run home screen. On construction it reads the stored voiceprint auth id and
 * queries the iFlytek identity engine to see whether a voiceprint model exists, setting
 * modelExist. It also loads the cached run standard, sets up a one-shot Baidu location request and
 * the map, and asks the model layer for this semester's run totals while a loading page shows.
 * Semester data is drawn by setSemesterRunInfo and page states by the show* overrides. The
 * location client only starts once startLocation gets permission, and each accepted fix is stored
 * in currentLocation. Tapping the run button asks for voice status, and the success or failure
 * callback decides, using modelExist, whether RunningActivity opens.
 */
package com.brivoro.unirun.ui.activity.campusrun

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindString
import butterknife.OnClick
import butterknife.Optional
import butterknife.Unbinder

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.iflytek.cloud.IdentityListener
import com.iflytek.cloud.IdentityResult
import com.iflytek.cloud.IdentityVerifier
import com.iflytek.cloud.SpeechError
import com.orhanobut.logger.Logger
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.entities.SemesterRun
import com.brivoro.unirun.ui.activity.running.RunningActivity
import com.brivoro.unirun.ui.activity.userinfo.UserInfoActivity
import com.brivoro.unirun.ui.activity.vocalenroll.VocalEnrollActivity
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.ScreenUtil
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.widget.MyPageListener
import com.brivoro.unirun.widget.MyPageManager
import com.brivoro.unirun.widget.circleprogress.CircleProgress
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.functions.Consumer

import java.text.DecimalFormat
import java.util.Calendar

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * Owns the map, the location client and the voiceprint verifier for one activity, so onDestroy
 * must be called to unregister the listener and stop the client.
 */
class CampusRunPresenterImpl(override val context: RxAppCompatActivity) :
    CampusRunInterface.CampusRunPresenter {

    /**
     * Lazy, so the permission helper is only built when startLocation first asks for location.
     */
    private val rxPermissions by lazy { RxPermissions(context) }
    private val modelImpl by lazy { CampusRunModelImpl(this@CampusRunPresenterImpl) }

    /**
     * Built with the application context; it is not started here, only after startLocation's
     * permission grant.
     */
    var mLocationClient: LocationClient = LocationClient(context.application)
    private var mIdVerifier: IdentityVerifier? = null
    /**
     * Records which command was sent last. The one shared mModelListener reads it to tell whether
     * a result answers a query or a delete, so it must be set before each executeModelCommand.
     */
    private var mModelCmd: Int = 0
    /**
     * Voiceprint auth id read once in init and sent as auth_id with every model command.
     */
    private var authid: String = ""
    /**
     * False until a query result with ret 0 or a refreshMode call sets it. A successful delete
     * clears it, and vocalStatusSuccess will not start a run while it is false.
     */
    private var modelExist = false
    /**
     * Sent to the engine as the pwdt value in executeModelCommand's params.
     */
    private val mPwdType = 3
    private val MODEL_QUE = 0
    private val MODEL_DEL = 1
    private var mModelListener: IdentityListener? = null

    /**
     * Cached run standard, which may be null. Its fields then show as "null" in the time texts and
     * as 0 in the distance and count texts.
     */
    var mRunStandard: RunStandard? = null

    /**
     * Being lateinit, reading this before ButterKnife binds it throws, and setSemesterRunInfo
     * reads it.
     */
    @BindString(R.string.campus_run_count)
    lateinit var compusRunCount: String

    @BindString(R.string.campus_run_count_standard)
    lateinit var compusRunCountStandard: String

    /**
     * Format string that receives vocalVerifyTime in setRunStandardInfo.
     */
    @BindString(R.string.campus_run_verify_time)
    lateinit var runVerifyTime: String

    var mBaiduMap: BaiduMap? = null


    private var mLocationListener: LocationLister? = null
    /**
     * Last GPS or network fix. It is passed to RunningActivity and stays null until startLocation
     * has produced a fix.
     */
    var currentLocation: BDLocation? = null
    private var pageManager: MyPageManager? = null

    init {
        authid = PreUtil("sp_name_user").getValue("sp_user_voiceprint", String::class, "") as String

        // The init callback only logs, so commands can be sent before the engine reports success.
        mIdVerifier = IdentityVerifier.createVerifier(context, EngineInitListener)

        // Serves both query and delete commands, telling them apart by mModelCmd at the moment the
        // result arrives.
        mModelListener = object : IdentityListener {
            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
            override fun onResult(result: IdentityResult, islast: Boolean) {
                Logger.e("model operation:" + result.resultString)
                // If the result is not valid JSON, the parse throws and ret keeps 0, so the
                // branches below treat it like ret 0.
                var ret = 0
                try {
                    val jsonResult = JSONObject(result.resultString)
                    ret = jsonResult.getInt("ret")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (mModelCmd == MODEL_QUE) {
                    if (ret == 0) {
                        modelExist = true
                        Logger.e("模型存在")
                    } else {
                        modelExist = false
                        Logger.e("模型不存在")
                    }
                } else if (mModelCmd == MODEL_DEL) {
                    if (ret == 0) {
                        modelExist = false
                        Logger.e("模型已删除")
                    } else Logger.e("模型删除失败")
                }
            }

            override fun onError(error: SpeechError) {
                Logger.e(error.getPlainDescription(true))
            }
        }

        // The query is sent at construction, but modelExist only becomes true once its result
        // arrives, so a run tapped before then counts as having no model.
        mModelCmd = MODEL_QUE
        executeModelCommand("query")


        mLocationListener = LocationLister()
        mRunStandard = PreUtil("sp_name_app").getValue("sp_app_runstandard", RunStandard::class, null) as RunStandard?

        mLocationClient.registerLocationListener(mLocationListener)
        Logger.v(mLocationClient.toString())

        // findViewById is called on the activity, so its layout must already be set when the
        // presenter is constructed or reading map fails.
        mBaiduMap = context.findViewById<TextureMapView>(R.id.mapView).map
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll")//可选，默认gcj02，设置返回的定位结果坐标系
        // A span of 0 means each start() produces a single fix rather than periodic updates.
        option.setScanSpan(0)//可选，默认0，即仅定位一次，设置发起定位请求的间隔，需要大于等于1000ms才是有效的
        option.isOpenGps = true//可选，默认false,设置是否使用gps
        option.setLocationNotify(false)//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true)//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false)//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setIsNeedAddress(true)//可选，默认false，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true)
        mLocationClient.locOption = option

        mBaiduMap?.isMyLocationEnabled = true

        // Retry and empty-view taps repeat the initial semester request and show loading again.
        pageManager = MyPageManager.init(context.findViewById<RelativeLayout>(R.id.root_view), object : MyPageListener() {
            override fun onReallyRetry() {
                modelImpl.getSemesterRunInfo(UnirunApplication.instance().user?.userId, mRunStandard?.semesterYear)
                pageManager?.showLoading()
            }

            override fun onEmtptyViewClicked(emptyView: View?) {
                super.onEmtptyViewClicked(emptyView)
                modelImpl.getSemesterRunInfo(UnirunApplication.instance().user?.userId, mRunStandard?.semesterYear)
                pageManager?.showLoading()
            }
        })
        modelImpl.getSemesterRunInfo(UnirunApplication.instance().user?.userId, mRunStandard?.semesterYear)
        pageManager?.showLoading()
    }

    override fun init(): Unbinder? {
        return super.init()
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
     * Optional lets binding succeed when either view is absent from the layout.
     */
    @OnClick(R.id.iv_run, R.id.progress_circular)
    @Optional
    fun onClick(view: View) {
        when (view.id) {
            R.id.progress_circular -> {
                context.startActivity<UserInfoActivity>()
            }
            R.id.iv_run -> {
                // The outcome comes back through vocalStatusSuccess or vacalStatusFail.
                modelImpl.getVocalStatus()
            }
        }
    }

    /**
     * If permission is denied nothing happens, so no fix arrives and currentLocation stays null.
     */
    @SuppressLint("CheckResult")
    override fun startLocation() {
        rxPermissions
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (granted) mLocationClient.start()
                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun setRunStandardInfo() {
        // Gender "1" uses the boy limits. Any other value, including a null user or gender, uses
        // the girl limits.
        if (TextUtils.equals("1", UnirunApplication.instance().user?.gender)) {
            context.findViewById<TextView>(R.id.tv_time).text = "${mRunStandard?.boyOnceTimeMin}-${mRunStandard?.boyOnceTimeMax}"
            // Distances are divided by 1000 and shown with one decimal, so 2500 becomes "2.5" and
            // a missing value becomes "0.0".
            val min = DecimalFormat("0.0").format((mRunStandard?.boyOnceDistanceMin?.toFloat()?:0f) / 1000f)
            val max = DecimalFormat("0.0").format((mRunStandard?.boyOnceDistanceMax?.toFloat()?:0f) / 1000f)
            context.findViewById<TextView>(R.id.tv_mileage).text = "$min-$max"
            context.findViewById<TextView>(R.id.tv_verify).text = String.format(runVerifyTime, mRunStandard?.vocalVerifyTime)
        } else {
            val min = DecimalFormat("0.0").format((mRunStandard?.girlOnceDistanceMin?.toFloat()?:0f) / 1000f)
            val max = DecimalFormat("0.0").format((mRunStandard?.girlOnceDistanceMax?.toFloat()?:0f) / 1000f)
            context.findViewById<TextView>(R.id.tv_time).text = "${mRunStandard?.girlOnceTimeMin}-${mRunStandard?.girlOnceTimeMax}"
            context.findViewById<TextView>(R.id.tv_mileage).text = "$min-$max"
            context.findViewById<TextView>(R.id.tv_verify).text = String.format(runVerifyTime, mRunStandard?.vocalVerifyTime)
        }

    }

    /**
     * Hides the loading page, then fills the count texts, the progress ring and the greeting.
     */
    override fun setSemesterRunInfo(arg: SemesterRun) {
        pageManager?.showContent()
        val runCountStr = String.format(compusRunCount, arg.runValidCount)
        val compusRunCountSpanable = SpannableStringBuilder(runCountStr)
        // Enlarges characters from index 2 up to, but not including, the last one to 20sp. For a
        // 6-character string, indices 2 to 4 are enlarged.
        compusRunCountSpanable.setSpan(AbsoluteSizeSpan(ScreenUtil.sp2px(20f)), 2, runCountStr.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        context.findViewById<TextView>(R.id.tv_run_count).text = compusRunCountSpanable

        // Same gender rule as setRunStandardInfo: "1" picks the boy total and anything else the
        // girl total, with 0 when the standard is missing.
        val runCountStandardStr =
            String.format(compusRunCountStandard, if (TextUtils.equals("1", UnirunApplication.instance().user?.gender)) mRunStandard?.boyAllRunTime ?: 0 else mRunStandard?.girlAllRunTime ?: 0)
        val compusRunStandardSpanable = SpannableStringBuilder(runCountStandardStr)
        compusRunStandardSpanable.setSpan(AbsoluteSizeSpan(ScreenUtil.sp2px(20f)), 2, runCountStandardStr.length - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        context.findViewById<TextView>(R.id.tv_run_count_standard).text = compusRunStandardSpanable

        // Holds the required total distance, not a count. Dividing by 1000 turns it into the
        // ring's maximum, so 120000 gives 120.
        val needRunTimes = if (TextUtils.equals("1", UnirunApplication.instance().user?.gender)) mRunStandard?.boyAllRunDistance ?: 0 else mRunStandard?.girlAllRunDistance ?: 0

        context.findViewById<CircleProgress>(R.id.progress_circular).maxValue = needRunTimes / 1000f
        // The value uses the same /1000 scale as the maximum so the ring's fill matches. A null
        // distance shows 0.
        context.findViewById<CircleProgress>(R.id.progress_circular).value = (arg.runValidDistance?.toFloat() ?: 0f) / 1000f

        context.findViewById<TextView>(R.id.tv_hello).text = this.getHourOfDay()
    }

    /**
     * Picks a greeting by the hour: 6–10 morning, 11–12 noon, 13–17 afternoon, 18–23 evening, and
     * 0–5 a plain hello. For example, hour 12 gives the noon text.
     */
    private fun getHourOfDay(): String {
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return if (6 <= hourOfDay && 11 > hourOfDay) {
            "上午好，${UnirunApplication.instance().user?.studentName}"
        } else if (11 <= hourOfDay && 13 > hourOfDay) {
            "中午好，${UnirunApplication.instance().user?.studentName}"
        } else if (13 <= hourOfDay && 18 > hourOfDay) {
            "下午好，${UnirunApplication.instance().user?.studentName}"
        } else if (18 <= hourOfDay && 23 >= hourOfDay) {
            "晚上好，${UnirunApplication.instance().user?.studentName}"
        } else {
            "你好,${UnirunApplication.instance().user?.studentName}"
        }
    }


    /**
     * Marks the model as present without asking the engine.
     */
    override fun refreshMode() {
        modelExist = true
    }

    /**
     * Without a known model this takes the failure path. Otherwise it starts the run with the last
     * fix, which may be null.
     */
    override fun vocalStatusSuccess() {
        if (!modelExist) {
            vacalStatusFail()
            return
        }
        val intent = Intent(context, RunningActivity::class.java)
        intent.putExtra("intent_locatoin", currentLocation)
        context.startActivity(intent)
    }


    /**
     * If the flag says a model exists, a delete is sent first, and its result clears modelExist.
     * The enrolment prompt is shown either way.
     */
    override fun vacalStatusFail() {
        if (modelExist) {//声纹模型删除
            mModelCmd = MODEL_DEL
            executeModelCommand("delete")
        }

        context.createAlertView(
            "声纹尚未设置,请前往设置",
            "稍后设置",
            "设置声纹", object : CallBack {
                override fun ok() {
                    // Request code 1 is what the activity's result handling would need to match.
                    context.startActivityForResult(Intent(context, VocalEnrollActivity::class.java), 1)
                }

                override fun cancel() {
                }
            }
        )
    }

    /**
     * Each command resets the parameters, then sets the scene and auth id. The result comes back
     * asynchronously to mModelListener.
     */
    private fun executeModelCommand(cmd: String) {
        // 清空参数
        mIdVerifier?.setParameter("params", null)
        // 设置会话场景
        mIdVerifier?.setParameter("scenes", "ivp")
        mIdVerifier?.setParameter("auth_id", authid)

        val params3 = StringBuffer()
        params3.append("pwdt=$mPwdType,")
        mIdVerifier?.execute("ivp", cmd, params3.toString(), mModelListener)
    }

    /**
     * Nulling mBaiduMap makes any later fix skip the map updates. The listener is removed before
     * stop.
     */
    override fun onDestroy() {
        mBaiduMap = null
        mLocationClient.unRegisterLocationListener(mLocationListener)
        mLocationClient.stop()
    }


    inner class LocationLister : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            // Only GPS and network fixes are used. Other location types, or null, leave
            // currentLocation and the map unchanged.
            if (location != null && location.locType == BDLocation.TypeGpsLocation || location != null && location.locType == BDLocation.TypeNetWorkLocation) {
                currentLocation = location
                val locData = LatLng(location.getLatitude(), location.getLongitude())
                // 构造定位数据
                val mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_location)
                // FOLLOWING mode keeps the map centred on the marker as location data updates.
                mBaiduMap?.setMyLocationConfiguration(MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false,
                    mCurrentMarker))
                // The heading is fixed at 100 rather than taken from the fix.
                val locData1 = MyLocationData.Builder().direction(100f).latitude(location.getLatitude()).longitude(location.getLongitude()).build()
                // 设置定位数据
                mBaiduMap?.setMyLocationData(locData1)

                val ll = LatLng(location.getLatitude(), location.getLongitude())
                // Each fix recentres the map on itself at zoom 18.
                val mMapStatus = MapStatus.Builder().target(ll).zoom(18.0f).build()

                val mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus)

                mBaiduMap?.setMapStatus(mMapStatusUpdate)

                // Shows the SDK's location description, or an empty string when none is returned.
                context.findViewById<TextView>(R.id.tv_address).text = location.locationDescribe?:""
            }
        }
    }
}

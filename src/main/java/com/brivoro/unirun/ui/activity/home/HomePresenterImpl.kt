/*
 * Runs the home screen's startup work and turns model results into dialogs and snackbars. initData
 * asks the model for the run standard, an update check and pop-up messages, and offers to resend
 * stored effective track records. The model reports back through the override methods, and a run
 * result is shown as a full-height bottom sheet with the user's names, a map of the track,
 * distance, pace and elapsed time. getUserInfo sets isInfoDialog when its response arrives, and
 * getWindowsMessages reads it, so which response arrives first decides whether the message dialog
 * is shown.
 */
package com.brivoro.unirun.ui.activity.home

import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import butterknife.BindDrawable
import butterknife.BindString
import butterknife.Unbinder

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.data.PersonInfoData
import com.brivoro.unirun.entities.UpdateApk
import com.brivoro.unirun.entities.User
import com.brivoro.unirun.greendao.TrackDao
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.UpdateApkBody
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.service.runjob.IntentWrapper
import com.brivoro.unirun.ui.dialog.CompleteInfoDialog
import com.brivoro.unirun.ui.dialog.MessageDialog
import com.brivoro.unirun.ui.fragment.campusrun.CampusRunFragment
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.TrackUtils
import com.brivoro.unirun.widget.MyViewPager
import com.brivoro.unirun.widget.UpdateDialog
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.layout_runrecord_upload.view.*
import org.jetbrains.anko.startActivity

/**
 * Also serves as the campus run fragment's callback, so that fragment can start a commit through
 * onCommitRunLocal.
 */
class HomePresenterImpl(override val context: RxAppCompatActivity) : HomeInterface.HomePresenter, CampusRunFragment.onActivityCallback {

    /**
     * Created on first use and given this presenter, so its results come back through the override
     * methods below.
     */
    private val modelImpl by lazy { HomeModelImpl(this) }

    /**
     * True only when the server's upgradeStatus is 1; both the back-key handler and getMustUpdate
     * read it.
     */
    private var isMustUpdate = false
    private var mUpdateAPkDialog: UpdateDialog? = null
    /**
     * Holds the most recent message dialog, replaced each time getWindowsMessages shows one.
     */
    var dialog: Dialog? = null
    /**
     * True when any of the four profile fields checked in getUserInfo is empty; while true,
     * message dialogs are suppressed.
     */
    var isInfoDialog = false

    /**
     * These ButterKnife-bound resources are read by showResultView, so the lateinit properties
     * must be bound before a result arrives or access throws.
     */
    @BindString(R.string.run_record_valid)
    lateinit var runRecordValid: String

    @BindString(R.string.run_record_unvalid)
    lateinit var runRecordUnvalid: String

    @BindDrawable(R.drawable.ic_cry)
    lateinit var icFailDrawable: Drawable

    @BindDrawable(R.drawable.ic_success)
    lateinit var icSuccessDrawable: Drawable

    fun initData() {
        modelImpl.getRunStandard()
        val updateApkBody = UpdateApkBody()
        // Sends the installed versionName so the server can decide whether an upgrade is offered.
        updateApkBody.version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        modelImpl.updateApk(updateApkBody)
        // Defaults to false when the preference is missing, so the non-null assertion holds for
        // the default.
        val isStartRun = PreUtil("rundata").getValue<Boolean>("sp_start_run_status", Boolean::class, false)!!
        // Counts stored tracks whose Effective column equals 1; the resend snackbar appears only
        // if there is at least one and the stored run status flag is false.
        if (UnirunApplication.instance().dataBase.trackDao.queryBuilder().where(TrackDao.Properties.Effective.eq(1)).count() > 0 && !isStartRun) {
            // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or it is
            // dismissed; the action hands the upload to the model.
            val snackbar = Snackbar.make(context.findViewById<CoordinatorLayout>(R.id.coordinator), "\u60a8\u8fd8\u6709\u672a\u4e0a\u4f20\u7684\u8dd1\u6b65\u6210\u7ee9\uff0c\n\u8bf7\u5148\u4e0a\u4f20\u4e0a\u4e00\u6b21\u7684\u8dd1\u6b65\u6210\u7ee9\u3002", Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction("\u63d0\u4ea4") { modelImpl.commitRunRecord() }
            snackbar.show()
        }
        getMessages()
    }

    fun getMessages() {
        modelImpl.getWindowsMessages()
    }

    /**
     * Offers the same indefinite commit action again after a failed upload, so the user can retry
     * as many times as needed.
     */
    override fun submitAgain() {
        val snackbar = Snackbar.make(context.findViewById<CoordinatorLayout>(R.id.coordinator), "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction("\u63d0\u4ea4") { modelImpl.commitRunRecord() }
        snackbar.show()
    }

    override fun onCommitRunLocal() {
        modelImpl.commitRunRecord()
    }

    override fun updateApk(it: UpdateApk) {
        // Status 0 or an empty download URL shows nothing; status 1 makes the update forced, any
        // other nonzero status makes it optional.
        if (it.upgradeStatus != 0 && !TextUtils.isEmpty(it.downloadUrl)) {
            isMustUpdate = it.upgradeStatus == 1
            mUpdateAPkDialog = UpdateDialog(context, isMustUpdate)
            mUpdateAPkDialog?.setUpdateContent(it.description)
            mUpdateAPkDialog?.setDownLoadUrl(it.downloadUrl)
            // On a forced update, back dismisses the dialog and finishes the activity; returning
            // false leaves the key to the dialog's own handling, which is all that happens on an
            // optional update.
            mUpdateAPkDialog?.setOnKeyListener { di, i, _ ->
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (isMustUpdate) {
                        di?.dismiss()
                        context.finish()
                    }
                }
                return@setOnKeyListener false
            }
            mUpdateAPkDialog?.show()
        }
    }

    /**
     * Both result callbacks share showResultView; the valid path passes a null failure cause.
     */
    override fun saveRunsultValid(distance: Int, runningTime: Int?, recoreid: Long?) {
        showResultView(true, distance, runningTime, null, recoreid)
    }

    override fun saveRunsultUnvalid(distance: Int, runningTime: Int?, failCause: String?, recoreid: Long?) {
        showResultView(false, distance, runningTime, failCause, recoreid)
    }

    fun getMustUpdate() = isMustUpdate


    private fun showResultView(valid: Boolean, distance: Int, runningTime: Int?, failCause: String?, recoreid: Long?) {
        val dialog = BottomSheetDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_runrecord_upload, null)
        val map = view.mv_run_result
        val userName = view.tv_user_name
        val uniName = view.tv_uni_name
        val collageName = view.tv_collage_name
        val result = view.tv_result
        val resultIcon = view.iv_result
        val resutDistance = view.tv_result_distance
        val resutSpeed = view.tv_result_speed
        val resultRunTime = view.tv_result_runTime
        val commitTime = view.tv_commit_time
        val returnHome = view.tv_return_home

        userName.text = UnirunApplication.instance().user?.studentName ?: ""
        uniName.text = UnirunApplication.instance().user?.schoolName ?: ""
        collageName.text = UnirunApplication.instance().user?.collegeName ?: ""
        // Forwards the create step of the MapView lifecycle; the dismiss listener below makes the
        // matching onDestroy call.
        map.onCreate(null)
        if (valid) {
            result.text = runRecordValid
            result.setTextColor(context.resources.getColor(R.color.orange))
            resultIcon.setImageDrawable(icSuccessDrawable)
        } else {
            // The unvalid string is a format pattern that receives failCause.
            result.text = String.format(runRecordUnvalid, failCause)
            result.setTextColor(context.resources.getColor(R.color.red_33))
            resultIcon.setImageDrawable(icFailDrawable)

        }
        // A null running time is treated as zero seconds for both the time and the pace.
        val time = (runningTime ?: 0)
        resultRunTime.text = showTimeCountHour(time)
        // Meters to kilometers, floored to two decimals: 3456 becomes 3.456, then 3.45.
        resutDistance.text = DecimalFormat("0.00").format(BigDecimal(distance).divide(BigDecimal(1000)).setScale(2, RoundingMode.FLOOR))
        // Zero distance skips the division that would fail and shows 0'00'' instead.
        resutSpeed.text = if (distance == 0) {
            DecimalFormat("0.00").format(0).replace(".", "\'") + "\'\'"
        } else {
            val speedKm = BigDecimal(1000)
            // Seconds per meter, floored to three decimals, times 1000 gives seconds per km: 1234
            // s over 3000 m is 0.411, then 411, shown as 6'51''.
            val speed = BigDecimal(time).divide(BigDecimal(distance), 3, RoundingMode.FLOOR).multiply(speedKm)
            val minute = speed.divideAndRemainder(BigDecimal(60))
            // divideAndRemainder by 60 gives whole minutes and leftover seconds; the "00" pattern
            // pads the seconds to two digits.
            DecimalFormat("0").format(minute[0]) + "\'" + DecimalFormat("00").format(minute[1]) + "\'\'"
        }
        // Shows the device time when the sheet opens, with the date and time on separate lines.
        val sdf = SimpleDateFormat("yyyy-MM-dd \n HH:mm")
        val curDate = Calendar.getInstance()
        commitTime.text = sdf.format(curDate.time)

        // Closing the sheet starts HomeActivity only when ActivityStack holds none, so a second
        // home screen is not stacked.
        returnHome.setOnClickListener {
            dialog.dismiss()
            if (ActivityStack.getActivity(HomeActivity::class.java) == null) {
                context.startActivity<HomeActivity>()
            }
        }

        // The result map is a static preview, so all touch gestures are off.
        map.map.uiSettings.setAllGesturesEnabled(false)
        // The first track point gets the origin marker; the camera centers on the last point at
        // zoom 18.
        val trackData = TrackUtils(context).getAMapLatLng()
        if (trackData.isNotEmpty()) {
            val originMarkerOption = MarkerOptions()
            val origen = trackData.first()
            originMarkerOption.position(origen)
            originMarkerOption.draggable(false)
            originMarkerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_origin)))
            map.map.addMarker(originMarkerOption)
            val position = LatLng(trackData.last().latitude, trackData.last().longitude)
            map.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 18f))
            // The end marker and the orange polyline need two or more points; a single point shows
            // only the origin marker.
            if (trackData.size >= 2) {
                //当前标记图
                val markerOption = MarkerOptions().position(position).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(context.resources, R.drawable.ic_end)))
                map.map.addMarker(markerOption)
                val polylineOptions = PolylineOptions().addAll(trackData).width(10f).color(context.resources.getColor(R.color.orange))
                map.map.addPolyline(polylineOptions)
            }
        } else {
            // With no track, the camera centers on the service's location if it has one; otherwise
            // the map keeps its default view.
            val amapLoaction = RunningServiceImpl.getCenterLocation()
            if (amapLoaction != null) {
                map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(amapLoaction.latitude, amapLoaction.longitude), 18f))
            }
        }
        dialog.setContentView(view)
        // The view only gains a parent after setContentView places it in the sheet container, so
        // this cast must follow that call.
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        //弹框默认高度
        view.measure(0, 0)
        // A measure spec of 0 is UNSPECIFIED, so measuredHeight is the content's unconstrained
        // height.
        behavior.peekHeight = view.measuredHeight
        //顶部居中
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        parent.layoutParams = params

        // With cancel and outside touch turned off, the return-home button is the only control in
        // the sheet that closes it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Releases the MapView whenever the sheet is dismissed.
        dialog.setOnDismissListener {
            map.onDestroy()
        }

        val window = dialog.window
        // design_bottom_sheet is the support library's sheet container; giving it MATCH_PARENT
        // height and the expanded state makes the sheet fill the screen.
        val bottomSheet = window.decorView.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
        val behavior2 = BottomSheetBehavior.from(bottomSheet)
        behavior2.state = BottomSheetBehavior.STATE_EXPANDED
        //拖动时保持展开状态
        behavior2.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior2.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        })
        dialog.show()

    }

    /**
     * Splits seconds into hours, minutes and seconds, padding each by prefixing "0" and keeping
     * the last two characters: 3725 gives 1, 2 and 5, shown as 01:02:05.
     */
    private fun showTimeCountHour(time: Int): String {
        val hour: Int
        val minue: Int
        val sec: Int
        var timeCount: String
        var hourStr: String
        var minueStr: String
        var secStr: String
        var remainder = time

        hour = time / 3600
        hourStr = "0" + hour.toString()
        println("hour=$hourStr")
        hourStr = hourStr.substring(hourStr.length - 2, hourStr.length)
        println("hour2=$hourStr")

        remainder -= hour * 3600
        minue = remainder / 60
        minueStr = "0" + minue.toString()
        println("minue=$minueStr")
        minueStr = minueStr.substring(minueStr.length - 2, minueStr.length)
        println("minue2=$minueStr")

        remainder -= minue * 60
        sec = remainder
        secStr = "0" + sec.toString()
        println("sec=$secStr")
        secStr = secStr.substring(secStr.length - 2, secStr.length)
        println("sec2=$secStr")

        timeCount = "$hourStr:$minueStr:$secStr"
        println("timeCount=$timeCount")
        return timeCount
    }

    /**
     * Handles at most the first message, and only while the view pager shows page 0 and
     * isInfoDialog is false; an empty list shows nothing.
     */
    override fun getWindowsMessages(messages: List<Message>) {
        for ((i, m) in messages.withIndex()) {
            if (i == 1) break
            if (context.findViewById<MyViewPager>(R.id.viewpager).currentItem == 0) {
                if (!isInfoDialog) {
                    // The dialog is made non-cancelable after show, so back presses and outside
                    // touches do not close it.
                    dialog = MessageDialog(context, m, true)
                    dialog?.show()
                    dialog?.setCancelable(false)
                    dialog?.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    /**
     * Delegates to the interface's default init and returns its Unbinder.
     */
    override fun init(): Unbinder? {
        return super.init()
    }

    /**
     * The request is bound to the activity's lifecycle, unwrapped by ResponseTransformer and
     * scheduled by SchedulerProvider; the empty error handler drops failures silently.
     */
    override fun getUserInfo() {
        ApiClient.instance.userApi.queryUserInfo().compose(context.bindToLifecycle())
                .compose(ResponseTransformer.handleResult<User>())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({
                    // The verified flag is set only when userVerifyStatus equals "1".
                    PersonInfoData.isOver = it.userVerifyStatus == "1"
                    // The non-short-circuit or evaluates all four emptiness checks, and the flag
                    // is true if any field is empty.
                    isInfoDialog = TextUtils.isEmpty(it.nationCode) or TextUtils.isEmpty(it.idCardNo) or
                            TextUtils.isEmpty(it.addrDetail) or TextUtils.isEmpty(it.studentSource)
                    // The complete-info dialog opens when the user is unverified or any of the
                    // same four fields is empty; back calls IntentWrapper.onBackPressed, and
                    // returning false leaves the dialog's own key handling in place.
                    if ((it.userVerifyStatus != "1") or
                            (TextUtils.isEmpty(it.nationCode) or TextUtils.isEmpty(it.idCardNo)
                                    or TextUtils.isEmpty(it.addrDetail) or TextUtils.isEmpty(it.studentSource))) {
                        CompleteInfoDialog(context).showDialog().setOnKeyListener { dialog, code, event ->
                            if (code == KeyEvent.KEYCODE_BACK) {
                                IntentWrapper.onBackPressed(context)
                            }
                            false
                        }
                    }
                }, {})
    }

    /**
     * Has no teardown; each result map is destroyed by its own dialog's dismiss listener.
     */
    override fun onDestroy() {
    }

}

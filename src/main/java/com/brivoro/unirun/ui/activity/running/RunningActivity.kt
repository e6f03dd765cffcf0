/*
 * Hosts the live run screen, a map view and a run-info panel that the user switches between. It
 * also gates the start of a run. Location permission comes first, then GPS must be on, then the
 * app must be exempt from battery optimisation, and only then does the presenter start its
 * countdown. Each settings screen returns through onActivityResult, which runs the checks again.
 * When launched with the restart flag set to 1, all checks are skipped and the running service is
 * started directly. The map's lifecycle callbacks are forwarded one for one to mapView.
 */
package com.brivoro.unirun.ui.activity.running

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.amap.api.location.AMapLocation
import com.amap.api.maps.model.LatLng
import com.brivoro.unirun.R
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.service.runjob.DaemonEnv
import com.brivoro.unirun.service.runjob.IntentWrapper
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.isGpsOpen
import kotlinx.android.synthetic.main.activity_runnings.*
import org.jetbrains.anko.powerManager

@LayoutResAnnation(R.layout.activity_runnings)
class RunningActivity : BaseActivity<RunningPresenterImpl>() {

    companion object {
        /**
         * Key under which onSaveInstanceState stores whether RunningServiceImpl is running.
         */
        const val RUN_STATUS_BOUNDLE = "run_status"

        //判断活体检测结果
        const val REQUEST_CODE_VOCALVERIFY = 19
        //判断GPS状态
        const val REQUEST_GPS_CODE = 20
        //返回后台权限设置
        const val REQUEST_IGNORING_BATTERY = 21
    }

    /**
     * The last known location comes from the launching intent. If it is null, taps on the lower
     * half of the switch do nothing.
     */
    var currentLocation: AMapLocation? = null

    override fun setPresenter(): RunningPresenterImpl {
        return RunningPresenterImpl(this)
    }

    /**
     * annation fades a view in and annation1 fades one out. Both are null until onCreate loads
     * them.
     */
    private var annation: Animation? = null
    private var annation1: Animation? = null

    //点击下半部分: 地图移到当前位置; 点击上半部分: 切换到跑步信息
    private val onTouch = object : View.OnTouchListener {

        var ydown = 0f
        var yUp = 0f

        // A gesture counts only if its vertical travel is less than the view's height. For
        // example, with a height of 200, a release at y 150 is below the midpoint of 100, so the
        // map recentres at zoom 18. A release at y 40 switches to the info panel. Returning true
        // consumes ACTION_DOWN, which is what lets ACTION_UP reach this listener.
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            val height = v?.height ?: throw NullPointerException()
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    ydown = event.y
                }
                MotionEvent.ACTION_UP -> {
                    yUp = event.y
                    if (Math.abs(yUp - ydown) < height) {
                        if (yUp > height / 2) {
                            currentLocation?.let {
                                mPresenter.moveToCenter(
                                    18f,
                                    LatLng(it.latitude, it.longitude)
                                )
                            }
                        } else {
                            running_info.startAnimation(annation)
                            running_map.startAnimation(annation1)
                            running_map.visibility = View.GONE
                            running_info.visibility = View.VISIBLE
                        }
                    }
                }
            }
            return true
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map view must get the saved state before any map use.
        mapView.onCreate(savedInstanceState)
        annation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_in)
        annation1 = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_out)
        // A value of 1 means a restart launched by the service. Any other value, including a
        // missing extra (default 0), takes the checking path.
        val isRestart = intent.getIntExtra("intent_running_restart", 0)
        currentLocation = intent.getParcelableExtra("intent_locatoin")
        iv_switch.setOnTouchListener(onTouch)
        // The back arrow reverses the switch, fading the map in and the info panel out.
        iv_back_run.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                running_map.startAnimation(annation)
                running_info.startAnimation(annation1)
                running_info.visibility = View.GONE
                running_map.visibility = View.VISIBLE
            }

        })
        mPresenter.initView()
        //true : 是Service启动的, 直接开始服务, false : 是主动启动的 检查定位和GPS设置情况
        if (isRestart == 1) {
            DaemonEnv.startServiceMayBind(RunningServiceImpl::class.java)
        } else {
            // If the permission is denied nothing more happens, and the screen stays open without
            // starting a run.
            mRxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe {
                    if (it)
                        checkGps()
                }
        }
    }


    /**
     * Order matters here. The battery exemption is checked only once GPS is on, and runDownTimer
     * is reached only when both pass.
     */
    private fun checkGps() {
        if (isGpsOpen()) {
            if (isIgnoringBatteryOptimizations())
                mPresenter.runDownTimer()
            else
                gotoSettingIgnoringBatteryOptimizations()
        } else {
            // The dialog cannot be dismissed, so the user must choose. "Later" closes the
            // activity, and "settings" opens location settings, which comes back as
            // REQUEST_GPS_CODE.
            val dialog = createAlertView("为了更好的记录您的跑步,Unirun需要打开GPS定位。", "稍后设置", "去设置",
                object : CallBack {
                    override fun ok() {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, REQUEST_GPS_CODE)
                    }

                    override fun cancel() {
                        finish()
                    }
                })
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 1 marks a passed liveness check and 2 a failed one; any non-OK result, including a
            // cancel, counts as failed.
            REQUEST_CODE_VOCALVERIFY -> {
                if (resultCode == RESULT_OK) {
                    mPresenter.setVerify(1)   //通过验证
                } else mPresenter.setVerify(2) //未通过验证
            }
            REQUEST_GPS_CODE -> {
                // The result code is ignored; GPS state is read again, which re-shows the dialog
                // if it is still off.
                checkGps()
            }

            REQUEST_IGNORING_BATTERY -> {
                // If the exemption was granted, both conditions are checked again. The general
                // settings list always returns RESULT_CANCELED, so the real state is asked.
                if (isIgnoringBatteryOptimizations()) {
                    checkGps()
                } else {
                    val dialog = createAlertView(
                        "为了更好的记录您的跑步,Unirun需要加入电池优化白名单",
                        "取消",
                        "设置",
                        object : CallBack {
                            // This reopens the general exemption list with the same request code,
                            // so the check repeats until the app is exempt or the user cancels.
                            // Below API 23 this branch is never reached, since the app is then
                            // treated as exempt.
                            override fun ok() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                                    startActivityForResult(intent, REQUEST_IGNORING_BATTERY)
                                }
                            }

                            override fun cancel() {
                                finish()
                            }

                        })
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                }
            }
        }
    }

    /**
     * Below API 23 there is no battery optimisation, so the app counts as exempt.
     */
    private fun isIgnoringBatteryOptimizations(): Boolean {
        var isIgnoring = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName)
        } else {
            isIgnoring = true
        }
        return isIgnoring
    }

    /**
     * Asks for the exemption for this package directly. It is only called when the app is not
     * exempt, which can happen only on API 23 or above.
     */
    private fun gotoSettingIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent()
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:" + packageName)
            startActivityForResult(intent, REQUEST_IGNORING_BATTERY)
        }
    }

    override fun onBackPressed() {
        // While a run is in progress, IntentWrapper handles the back press in place of the default
        // finish.
        if (mPresenter.getRunningStatus())
            IntentWrapper.onBackPressed(this)
        else
            super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.run { putBoolean(RUN_STATUS_BOUNDLE, RunningServiceImpl.isRuning()) }
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

}

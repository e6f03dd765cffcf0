/*
 * Shows the campus-run screen: a back button, a display-only Baidu map whose loading starts
 * location through the presenter, and a run-standard image that swaps in a standard panel while
 * held. The presenter comes from setPresenter and is asked for run-standard info in onCreate. The
 * map view follows the activity's resume, pause and destroy calls, and the presenter is destroyed
 * after it.
 */
package com.brivoro.unirun.ui.activity.campusrun

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import com.baidu.mapapi.map.BaiduMap
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import kotlinx.android.synthetic.main.activity_campus_run.*

@LayoutResAnnation(R.layout.activity_campus_run)
class CampusRunActivity : BaseActivity<CampusRunInterface.CampusRunPresenter>() {
    // Time of the latest press on the run-standard image; a release under 200 ms after it counts
    // as a tap, not a hold.
    private var mPressdTime = System.currentTimeMillis()

    // Runs 200 ms into a press: fades out the run panel and image and shows the standard panel,
    // and INVISIBLE keeps the image's layout space.
    private val alphaAnimAction = Runnable {
        val annation = AnimationUtils.loadAnimation(this@CampusRunActivity, R.anim.anim_alpha_out)
        include_run.startAnimation(annation)
        iv_runstandard.startAnimation(annation)
        include_run_standard.visibility=View.VISIBLE
        include_run.visibility=View.GONE
        iv_runstandard.visibility=View.INVISIBLE
    }

    override fun setPresenter(): CampusRunInterface.CampusRunPresenter {
        return CampusRunPresenterImpl(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        iv_back.setOnClickListener{ finish() }

        mPresenter?.setRunStandardInfo()

        iv_runstandard.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mPressdTime = System.currentTimeMillis()
                        // Uses the same 200 ms as the tap threshold, so the panel only appears if
                        // the finger is still down.
                        iv_runstandard.postDelayed(alphaAnimAction, 200)
                    }
                    MotionEvent.ACTION_UP -> {
                        // Example: a release at 120 ms is a tap, so the pending action is
                        // cancelled before it runs and a toast asks for a long press.
                        if ((System.currentTimeMillis() - mPressdTime) < 200) {
                            iv_runstandard.removeCallbacks(alphaAnimAction)
                            Toast.makeText(this@CampusRunActivity,"请长按查看",Toast.LENGTH_SHORT).show()
                        } else {
                            // A hold has ended: the run panel and image fade in while the standard
                            // panel fades out, and after 200 ms the pre-press visibilities return.
                            val annation = AnimationUtils.loadAnimation(this@CampusRunActivity, R.anim.anim_alpha_in)
                            val annation1 = AnimationUtils.loadAnimation(this@CampusRunActivity, R.anim.anim_alpha_out)
                            include_run.startAnimation(annation)
                            iv_runstandard.startAnimation(annation)
                            include_run_standard.startAnimation(annation1)
                            iv_runstandard.postDelayed({
                                include_run_standard.visibility = View.GONE
                                include_run.visibility = View.VISIBLE
                                iv_runstandard.visibility = View.VISIBLE
                            }, 200)
                        }

                    }
                }
                // Consuming ACTION_DOWN keeps the later events of the gesture coming to this
                // listener.
                return true
            }
        })

        mapView.onSaveInstanceState(savedInstanceState)
        mapView.showZoomControls(false)
        // Zoom buttons are hidden and all gestures are off, so the map only displays.
        mapView.map.uiSettings.setAllGesturesEnabled(false)
        mapView.map.setOnMapLoadedCallback(object : BaiduMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                mPresenter.startLocation()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with result code 2 refreshes the mode; any other result is ignored.
        if (requestCode == 1) {
            if (resultCode == 2) {
                mPresenter.refreshMode()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        mPresenter.onDestroy()
    }
}

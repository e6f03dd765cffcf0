/*
 * Network side of the home screen: each method builds an RxJava request from ApiClient, binds it
 * to the screen's lifecycle, runs it through the shared result transformer and schedulers, then
 * reports to the presenter or opens a screen. commitRunRecord gathers a finished run from
 * preferences and the track store and uploads it; on success it wipes that local data and shows
 * the result screen. getRunStandard caches the run standard that commitRunRecord later reads for
 * the semester.
 */
package com.brivoro.unirun.ui.activity.home

import android.content.Intent

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.StudentRunRecordRequestBody
import com.brivoro.unirun.network.body.UpdateApkBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.activity.runresult.RunResultActivity
import com.brivoro.unirun.utils.APKVersionUtils
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.TrackUtils
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.daoSession

import java.text.SimpleDateFormat
import java.util.Date

class HomeModelImpl(override val mPresenter: HomeInterface.HomePresenter) : HomeInterface.HomeModel {


    /**
     * The empty error callback drops failures, so the presenter only hears about messages that
     * were fetched.
     */
    override fun getWindowsMessages() {
        ApiClient.instance.userApi
            .getWindowsMessages()
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(
                { data -> mPresenter.getWindowsMessages(data) },

                { _ -> })
    }


    /**
     * The year and semester come from the standard cached by getRunStandard and stay null if it
     * was never fetched.
     */
    override fun commitRunRecord() {

        val sdf = SimpleDateFormat("yyyy-MM-dd")

        val util = PreUtil("sp_name_app")
        val runStandard = util.getValue("sp_app_runstandard", RunStandard::class, null) as RunStandard?


        val body = StudentRunRecordRequestBody()


        // Both times are read as millisecond Longs, and the !! operators throw if either comes
        // back null; runTime is in seconds, e.g. start 1,000,000 and end 1,754,000 give 754.
        val startTime = PreUtil("rundata").getValue("sp_start_run_time", Long::class, 0) as Long?
        val runTime = ((PreUtil("rundata").getValue("sp_end_run_time", Long::class, 0) as Long?)!! - startTime!!) / 1000
        body.runDistance = TrackUtils(context()).getDistance()
        body.againRunStatus = PreUtil("rundata").getValue("sp_run_again_runstatus", String::class, "0") as String?
        body.againRunTime = PreUtil("rundata").getValue("sp_run_again_runtime", Int::class, 0) as Int?
        body.appVersions = APKVersionUtils.getVersionName(context())
        body.brand = APKVersionUtils.deviceBrand
        body.mobileType = APKVersionUtils.systemModel
        body.sysVersions = APKVersionUtils.systemVersion
        // trackPoints and realityTrackPoints are the two string forms of the stored track,
        // selected by arguments 1 and 0; each TrackUtils call makes a new helper over the same
        // context.
        body.trackPoints = TrackUtils(context()).getTrackToString(1)
        body.realityTrackPoints = TrackUtils(context()).getTrackToString(0)

        body.distanceTimeStatus = PreUtil("rundata").getValue("sp_run_distance_time", String::class, "1") as String?
        body.innerSchool = TrackUtils(context()).pointsIsInArea(1)
        // Integer division truncates to whole minutes: 754 seconds becomes 12.
        body.runTime = (runTime.toInt() / 60)
        body.userId = UnirunApplication.instance().user?.userId
        body.vocalStatus = PreUtil("rundata").getValue("sp_run_vocalverify_status", String::class, "0") as String?
        body.yearSemester = runStandard?.semesterYear
        // The record date is the run's start day, formatted in the device's default time zone.
        body.recordDate = sdf.format(Date(startTime))

        ApiClient.instance.schoolApi
            .saveRunRecordV2(body)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(
                { data ->
                    PreUtil("rundata").clear()
                    // Together with the preference clear above, this empties local run data only
                    // after the server accepts the record, so a failed upload keeps everything for
                    // submitAgain.
                    context().daoSession().trackDao.deleteAll()

                    val intent = Intent()
                    // recordId becomes a Long, or null when the response carries none.
                    intent.putExtra("recordid", data.recordId?.toLong())
                    intent.putExtra("state", data.resultStatus)
                    intent.setClass(context(), RunResultActivity::class.java)
                    context().startActivity(intent)
                },

                { throwable ->
                    ResponseExceptionHandler.handle(context(), throwable)
                    mPresenter.submitAgain()
                })
    }

    override fun getRunStandard() {
        // The wait dialog stays up until the fetched standard has been saved under
        // sp_app_runstandard.
        context().createWaitDialog()

        ApiClient.instance.schoolApi
            .getRunStandard(UnirunApplication.instance().user?.schoolId)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(
                { data ->
                    PreUtil("sp_name_app").setValue("sp_app_runstandard", data)
                    context().closeWaitDialog()
                },

                { throwable ->
                    ResponseExceptionHandler.handle(context(), throwable)
                })
    }

    /**
     * A version result goes to presenter.updateApk; a failure is ignored.
     */
    override fun updateApk(body: UpdateApkBody) {
        ApiClient.instance.userApi
            .getVersionInfo(body)
            .compose(context().bindToLifecycle())
            .compose(ResponseTransformer.handleResult())
            .compose(SchedulerProvider.instance.applySchedulers())
            .subscribe(
                { data ->
                    mPresenter.updateApk(data)
                },

                { })
    }


}

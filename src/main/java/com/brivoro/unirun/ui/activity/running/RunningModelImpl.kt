/*
 * Builds a run record from saved run preferences, device details, the stored track and school-area
 * data, then uploads it. commitRunRecord shows a wait dialog first. The request is tied to the
 * activity lifecycle, unwrapped by ResponseTransformer and scheduled by SchedulerProvider. On
 * success it opens RunResultActivity with the returned record id and status, then deletes the
 * stored track points and clears the rundata preferences. On failure it closes the dialog and
 * passes the error to ResponseExceptionHandler.
 */
package com.brivoro.unirun.ui.activity.running

import android.content.Intent
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.data.AreaData
import com.brivoro.unirun.entities.RunStandard
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.body.StudentRunRecordRequestBody
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.ui.activity.runresult.RunResultActivity
import com.brivoro.unirun.utils.APKVersionUtils
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.TrackUtils
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.brivoro.unirun.utils.exts.daoSession
import java.text.SimpleDateFormat
import java.util.Date

class RunningModelImpl(override val mPresenter: RunningInterface.RunningPresenter) : RunningInterface.RunningModel {

    /**
     * 提交跑步记录
     */
    override fun commitRunRecord() {
        // Both the success and the error callback below close this dialog.
        context().createWaitDialog()
        // The record date keeps only the day of the start time, formatted in the device's default
        // time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // The standard may be null, and then yearSemester is sent as null.
        val runStandard = PreUtil("sp_name_app").getValue("sp_app_runstandard", RunStandard::class, null) as RunStandard?
        val studentRunRecord = StudentRunRecordRequestBody()
        // When no start time was saved this defaults to 0. The !! at the recordDate line fails
        // only if the lookup itself returns null.
        val startTimestamp = PreUtil("rundata").getValue("sp_start_run_time", Long::class, 0) as Long?
        studentRunRecord.againRunStatus = PreUtil("rundata").getValue("sp_run_again_runstatus", String::class, "0") as String?
        studentRunRecord.againRunTime = PreUtil("rundata").getValue("sp_run_again_runtime", Int::class, 0) as Int?
        studentRunRecord.appVersions = APKVersionUtils.getVersionName(context())
        studentRunRecord.brand = APKVersionUtils.deviceBrand
        studentRunRecord.mobileType = APKVersionUtils.systemModel
        studentRunRecord.sysVersions = APKVersionUtils.systemVersion
        studentRunRecord.trackPoints = TrackUtils(context()).getTrackToString(1)
        // Like againRunStatus and the vocal status, this falls back to a fixed string default when
        // the key is unset.
        studentRunRecord.distanceTimeStatus = PreUtil("rundata").getValue("sp_run_distance_time", String::class, "1") as String?
        val list = AreaData.schoolBoundList
        // With no school boundary loaded, the record is sent with innerSchool "1" and an empty
        // reality track, and no area test is made.
        if (list == null || list.isEmpty()) {
            studentRunRecord.innerSchool = "1"
            studentRunRecord.realityTrackPoints = ""
        } else {
            // Otherwise TrackUtils decides whether the points lie in the area, and the stored area
            // body is sent with it.
            studentRunRecord.innerSchool = TrackUtils(context()).pointsIsInArea(1)
            studentRunRecord.realityTrackPoints = AreaData.areaBody
        }
        studentRunRecord.runDistance = TrackUtils(context()).getDistance()
        // The service's run time is divided by 60 before sending, for example 1800 becomes 30.
        studentRunRecord.runTime = RunningServiceImpl.getRunTime() / 60
        // This is null when no user is set on the application.
        studentRunRecord.userId = UnirunApplication.instance().user?.userId
        studentRunRecord.vocalStatus = PreUtil("rundata").getValue("sp_run_vocalverify_status", String::class, "0") as String?
        studentRunRecord.yearSemester = runStandard?.semesterYear
        studentRunRecord.recordDate = sdf.format(Date(startTimestamp!!))
        // Order of the chain: lifecycle binding first, then result unwrapping, then thread
        // scheduling.
        ApiClient.instance.schoolApi.saveRunRecordV2(studentRunRecord)
                .compose(context().bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe({ result ->
                    context().closeWaitDialog()
                    val intent = Intent()
                    // The record id is converted to Long, and the extra is null if the result or
                    // its recordId is null.
                    intent.putExtra("recordid", result?.recordId?.toLong())
                    intent.putExtra("state", result.resultStatus)
                    intent.setClass(context(), RunResultActivity::class.java)
                    context().startActivity(intent)
                    // Local track rows and run preferences are wiped only after a successful
                    // upload, so a failed submit leaves them in place.
                    context().daoSession().trackDao.deleteAll()
                    PreUtil("rundata").clear()
                }
                ) { throwable ->
                    context().closeWaitDialog()
                    // The error path does no cleanup beyond closing the dialog.
                    ResponseExceptionHandler.handle(context(), throwable)
                }
    }
}

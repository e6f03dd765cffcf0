/*
 * Handles taps on child views in the home club-activity list; only the status button reacts. The
 * row's option status picks the action: sign-again opens a sign-up dialog for the next session,
 * cancel-sign sends a cancel request behind a wait dialog, and already-in shows an alert. Any
 * other status does nothing. The row is found by adapter position in the fragment's
 * mMyClubActivities, so the two must stay in step.
 */
package com.brivoro.unirun.ui.fragment.home

import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.MyClubActivity2
import com.brivoro.unirun.enums.ClubOptionStatus
import com.brivoro.unirun.network.ClubApi
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.event.ClubEvent
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.createWaitDialog
import org.greenrobot.eventbus.EventBus

internal class ClubItemChildClickListener(private val fragment: HomeFragment) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // Throws ClassCastException if the element at this position is not a MyClubActivity2.
        val myClubAct = fragment.mMyClubActivities[position] as MyClubActivity2

        if (view.id == R.id.btn_club_status_1) {
            val curStatus = myClubAct.optionStatus
            if (curStatus == ClubOptionStatus.signAgain.status) {
                val dialog = SignUpClubDialog(fragment.context, myClubAct.activityName)
                // The dialog is filled from the row's next-session fields, not from the current
                // clubActivityId.
                dialog?.setActivities(myClubAct.nextClubActivityId,
                    myClubAct.nextMmdd,
                    myClubAct.nextStartTime,
                    myClubAct.nextEndTime,
                    myClubAct.nextSignInStudent,
                    myClubAct.nextMaxStudent)?.show()
            }else if (curStatus == ClubOptionStatus.cancleSign.status) {
                fragment.context?.createWaitDialog()
                // The request is bound to the fragment lifecycle first, then the response and
                // scheduler transformers are applied.
                ClubApi.cancelToActivity(myClubAct.clubActivityId).compose(fragment.bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.instance.applySchedulers())
                    .subscribe({
                        // Posts a ClubEvent with code 2 and no payload to the default EventBus
                        // before any feedback is shown.
                        EventBus.getDefault().post(ClubEvent(2, null))
                        // Both outcomes close the wait dialog 1000 ms later, posted on the tapped
                        // view. On success the toast appears only after the close; on failure it
                        // appears at once.
                        view.postDelayed({
                            fragment.context?.closeWaitDialog()
                            var toast = Toast.makeText(fragment.activity, "取消成功", Toast.LENGTH_SHORT)
                            toast.show()
                        }, 1000)
                    }, {
                        var toast = Toast.makeText(fragment.activity, it.message ?: "", Toast.LENGTH_SHORT)
                        toast.show()
                        view.postDelayed({
                            fragment.context?.closeWaitDialog()
                        }, 1000)
                    })
            }else if (curStatus == ClubOptionStatus.havein.status) {
                fragment.context?.createAlertView("活动已经开始无法取消", object : CallBack {
                    override fun ok() {

                    }

                    override fun cancel() {

                    }

                })
            }
        }
    }
}

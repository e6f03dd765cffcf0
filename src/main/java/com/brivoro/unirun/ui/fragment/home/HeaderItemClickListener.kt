/*
 * Does the same status-driven handling as the list's child-click listener, but for one club
 * activity in the home header, fixed when the listener is made. Sign-again opens a sign-up dialog
 * for the next session, cancel-sign calls the cancel API and posts a ClubEvent, and already-in
 * shows an alert. Other statuses do nothing. Dialogs use thisWith's context, while the delayed
 * work is posted on the fragment's root view.
 */
package com.brivoro.unirun.ui.fragment.home

import android.view.View
import android.widget.Toast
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

/**
 * optionStatus is read from the passed myClubAct on each click, so the header acts on that object
 * rather than on the current list contents.
 */
internal class HeaderItemClickListener(private val thisWith: View, private val fragment: HomeFragment, private val headItem: View, private val myClubAct: MyClubActivity2) : View.OnClickListener {
    override fun onClick(v: View) {
        var curStatus = myClubAct.optionStatus
        if (curStatus == ClubOptionStatus.signAgain.status) {
            var dialog = SignUpClubDialog(fragment.context, myClubAct.activityName)
            dialog?.setActivities(myClubAct.nextClubActivityId,
                    myClubAct.nextMmdd,
                    myClubAct.nextStartTime,
                    myClubAct.nextEndTime,
                    myClubAct.nextSignInStudent,
                    myClubAct.nextMaxStudent)?.show()
        }else if (curStatus == ClubOptionStatus.cancleSign.status) {
            thisWith.context?.createWaitDialog()
            ClubApi.cancelToActivity(myClubAct.clubActivityId).compose(fragment.bindToLifecycle())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.instance.applySchedulers())
                    .subscribe({
                        EventBus.getDefault().post(ClubEvent(2, null))
                        // If the fragment has no view when the response arrives, postDelayed is
                        // skipped, so neither the wait-dialog close nor the success toast happens.
                        fragment.view?.postDelayed({
                            thisWith.context?.closeWaitDialog()
                            var toast = Toast.makeText(fragment.activity, "取消成功", Toast.LENGTH_SHORT)
                            toast.show()
                        },1000)
                    }, {
                        // The failure toast shows at once, with the throwable's message or empty
                        // text when it has none; the dialog closes 1000 ms later.
                        var toast = Toast.makeText(fragment.activity, it.message ?: "", Toast.LENGTH_SHORT)
                        toast.show()
                        fragment.view?.postDelayed({
                            thisWith.context?.closeWaitDialog()
                        },1000)
                    })
        }else if (curStatus == ClubOptionStatus.havein.status) {
            thisWith.context?.createAlertView("活动已经开始无法取消", object : CallBack {
                override fun ok() {

                }

                override fun cancel() {

                }
            })
        }

    }
}

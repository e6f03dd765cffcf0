/*
 * A dialog that collects free text and submits it as a personal-info appeal through the user API.
 * The confirm button checks the field, opens a wait dialog, then sends the request through the
 * response transformer and scheduler. Both outcomes close the wait dialog and this dialog. Only
 * the one-argument constructor builds the layout and handlers.
 */
package com.brivoro.unirun.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import com.brivoro.unirun.R
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

class PersionInfoAppealDialog : Dialog {

    /**
     * Does no setup of its own, so a dialog built this way has no content view.
     */
    constructor(context: Context?, themeResId: Int) : super(context, themeResId) {}
    constructor(context: Context?) : this(context, 0) {
        // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn.
        window.setBackgroundDrawable(ColorDrawable(0))
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_persion_info_appeal, null))
        find<ImageButton>(R.id.ib_close).onClick { dismiss() }
        find<Button>(R.id.btn_confirm).onClick {
            // An empty field sends nothing and just moves focus back to the input.
            if (TextUtils.isEmpty(find<EditText>(R.id.et_appeal_content).text)) {
                find<EditText>(R.id.et_appeal_content).requestFocus()
                return@onClick
            }
            context?.createWaitDialog()
            ApiClient.instance.userApi.personInfoAppeal(find<EditText>(R.id.et_appeal_content).text.toString())
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.instance.applySchedulers())
                    .subscribe({
                        this.dismiss()
                        CommResultDialog(context, "提交成功", "我们会尽快帮您核查~", true).show()
                        context?.closeWaitDialog()
                    }, {e->
                        context?.closeWaitDialog()
                        dismiss()
                        // The handler gets one callback that shows the same result dialog as the
                        // success path, plus an empty one.
                        ResponseExceptionHandler.handle(context,e,{
                            CommResultDialog(context, "提交成功", "我们会尽快帮您核查~", true).show()
                        },{})
                    })
        }
        setCanceledOnTouchOutside(false)
    }
}

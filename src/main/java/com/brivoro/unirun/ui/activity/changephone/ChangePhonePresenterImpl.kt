/*
 * Drives the change-phone screen by reading and writing the views of the hosting activity,
 * checking input before any network work is requested. Clicks on the send-code and submit buttons
 * are validated here and then handed to a lazily created ChangePhoneModelImpl, which receives this
 * presenter. The ChangePhonePresenter callbacks implemented below update the screen: a 60-second
 * resend countdown, navigation to a success page, or a failure message. The countdown subscription
 * is kept in a field so that onDestroy can stop it.
 */
package com.brivoro.unirun.ui.activity.changephone

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.view.View

import butterknife.BindDrawable
import butterknife.BindString
import butterknife.OnClick
import butterknife.Optional

import com.orhanobut.logger.Logger
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.network.body.ChangePhoneBody
import com.brivoro.unirun.ui.activity.success.SuccessActivity
import com.brivoro.unirun.utils.ValidatorUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_change_phone.*

import org.jetbrains.anko.backgroundDrawable

/**
 * 修改手机号业务接口实现
 */
class ChangePhonePresenterImpl(override val context: RxAppCompatActivity) : ChangePhoneInterface.ChangePhonePresenter {

    /**
     * The lateinit string and drawable fields below come from resource binding annotations;
     * reading one before it has been assigned throws.
     */
    @BindString(R.string.alert_phone_empty)
    lateinit var alertPhoneEmpty: String

    @BindString(R.string.alert_phone_right)
    lateinit var alertPhoneRight: String

    @BindString(R.string.alert_valicode)
    lateinit var alertValiCodeEmpty: String

    @BindDrawable(R.drawable.drawable_corners_gray_5)
    lateinit var grayCornersDrawable: Drawable

    /**
     * Holds the latest countdown subscription; startSmsTimer overwrites it on each call.
     */
    private var mTimeerDisposable: Disposable? = null

    @BindDrawable(R.drawable.drawable_corners_orange_5)
    lateinit var oragneCornersDrawable: Drawable

    @BindString(R.string.register_get_verify_code)
    lateinit var sendValideStr: String

    @BindString(R.string.title_activity_change_phone)
    lateinit var successActTitle: String

    @BindString(R.string.success_content_changedphone)
    lateinit var successContent: String

    @BindString(R.string.change_title)
    lateinit var successTitle: String

    /**
     * Lazy, so the model is only built on the first click that passes validation.
     */
    private val modelImpl by lazy { ChangePhoneModelImpl(this) }

    /***** 用户交互 */

    @OnClick(R.id.tv_get_verification_code)
    @Optional
    fun onSendSms() {
        if (TextUtils.isEmpty(context.et_new_phone.text)) {
            context.tv_alert.text = alertPhoneEmpty
            context.et_new_phone.requestFocus()
            return
        }
        // The number is trimmed before validation and trimmed the same way before being sent.
        if (!ValidatorUtil.isPhone(context.et_new_phone.text.toString().trim())) {
            context.tv_alert.text = alertPhoneRight
            context.et_new_phone.requestFocus()
            return
        }

        modelImpl.sendSmsForChangePhone(context.et_new_phone.text.toString().trim())
    }

    @OnClick(R.id.a_change_phone_submit_btn)
    @Optional
    fun onSubmit() {
        if (TextUtils.isEmpty(context.et_new_phone.text)) {
            context.tv_alert.text = alertPhoneEmpty
            context.et_new_phone.requestFocus()
            return
        }
        if (!ValidatorUtil.isPhone(context.et_new_phone.text.toString().trim())) {
            context.tv_alert.text = alertPhoneRight
            context.et_new_phone.requestFocus()
            return
        }

        // The phone checks are repeated here, so submitting does not depend on a code having been
        // requested first.
        if (TextUtils.isEmpty(context.et_valiCode.text.toString().trim())) {
            context.tv_alert.text = alertValiCodeEmpty
            context.et_valiCode.requestFocus()
            return
        }

        val changePhoneBody = ChangePhoneBody().apply {
            code = context.et_valiCode.text.toString().trim()
            phoneNum = context.et_new_phone.text.toString().trim()
            // Falls back to userId 0 when the application holds no user.
            userId = UnirunApplication.instance().user?.userId ?: 0
        }

        modelImpl.changePhone(changePhoneBody)
    }

    fun onTextChanged(editable: Editable) {
        // Shows the alert area only while the edited field has text.
        if (TextUtils.isEmpty(editable)) context.tv_alert.visibility = View.INVISIBLE else context.tv_alert.visibility = View.VISIBLE
    }

    fun onRegistCodeChanged(editable: Editable) {
        // Clears a stale warning as soon as the code field has any text.
        if (!TextUtils.isEmpty(editable)) context.tv_alert.text = ""
    }

    /***** P层业务调用 */
    /**
     * 开始验证码重拾定时
     */
    override fun startSmsTimer() {
        // interval emits 0, 1, 2, … one second apart; take(61) keeps 61 ticks and map turns them
        // into 60 down to 0, so the label reads 60s first and 0s after about 61 seconds, then
        // completion restores the button.
        mTimeerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .take(61) // 60S重拾
                .map { it -> 60 - it } // 计时
                .subscribeOn(Schedulers.io()) // 指定定时者的线程
                .observeOn(AndroidSchedulers.mainThread()) // 指定回调方法的线程
                .subscribe({ // 订阅
                    context.tv_get_verification_code.backgroundDrawable = grayCornersDrawable
                    context.tv_get_verification_code.text = "重新获取（${it}s）"
                    // Making the button unclickable during the countdown stops repeated code
                    // requests.
                    context.tv_get_verification_code.isClickable = false
                }, { // 异常回调
                    Logger.e(it, "验证码倒计时异常", "")
                }, { // 完成回调
                    context.tv_get_verification_code.text = sendValideStr
                    context.tv_get_verification_code.backgroundDrawable = oragneCornersDrawable
                    context.tv_get_verification_code.isClickable = true
                })
    }

    /**
     * 修改成功回调
     */
    override fun onSuccess() {
        // The success page gets its title and texts through these three extras.
        val intent = Intent(context, SuccessActivity::class.java).apply {
            putExtra("intent_activity_title", successActTitle)
            putExtra("intent_success_act_title", successTitle)
            putExtra("intent_success_act_content", successContent)
        }

        context.startActivity(intent)
        // Finishing this activity means Back from the success page does not return to the form.
        context.finish()
    }

    /**
     * 修改失败提示
     */
    override fun changedFail(msg: String?) {
        // A null message clears the alert instead of showing "null".
        context.tv_alert.text = msg ?: ""
    }

    /**
     * 界面销毁
     */
    override fun onDestroy() {
        // Disposing stops the ticks, so no further countdown callbacks run once the screen is
        // destroyed.
        mTimeerDisposable?.let { it.dispose() }
    }

}

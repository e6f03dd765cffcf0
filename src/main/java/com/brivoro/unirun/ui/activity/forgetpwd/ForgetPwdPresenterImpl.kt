/*
 * Drives the forgotten-password screen by checking the phone, code and password fields of the host
 * activity and then passing requests to a lazily created ForgetPwdModelImpl. The model reports
 * back through error, which writes to the alert text, and through sendTimer, which either
 * re-enables the code button or starts a countdown on it. The drawables and strings are
 * ButterKnife bindings, so they must be bound before the click handlers or the timer read them.
 * Calling onDestroy disposes any running countdown.
 */
package com.brivoro.unirun.ui.activity.forgetpwd

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import butterknife.BindDrawable
import butterknife.BindString
import butterknife.OnClick
import butterknife.Optional

import com.orhanobut.logger.Logger
import com.brivoro.unirun.R
import com.brivoro.unirun.network.body.ResetPasswordBody
import com.brivoro.unirun.utils.MD5Digest
import com.brivoro.unirun.utils.ValidatorUtil
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_forget_pwd.*
import org.jetbrains.anko.backgroundDrawable

class ForgetPwdPresenterImpl(override val context: RxAppCompatActivity) : ForgetPassWordInterface.ForgetPwdPresenter {


    override fun error(msg: String?) {
        // A null message clears the alert instead of showing the word null.
        context.tv_alert.text = msg ?: ""
    }

    /**
     * Created on first use and handed this presenter, so the model can call error and sendTimer.
     */
    private  val modelImpl by  lazy { ForgetPwdModelImpl(this) }

    @BindDrawable(R.drawable.drawable_corners_orange_5)
    lateinit  var oragneCornersDrawable: Drawable
    @BindDrawable(R.drawable.drawable_corners_gray_5)
    lateinit  var grayCornersDrawable: Drawable
    @BindString(R.string.register_get_verify_code)
    lateinit var sendValideStr: String

    @BindString(R.string.alert_phone_empty)
    lateinit var alertPhoneEmpty: String

    @BindString(R.string.alert_phone_right)
    lateinit var alertPhoneRight: String

    @BindString(R.string.alert_valicode)
    lateinit var alertValicode: String
    @BindString(R.string.alert_password_empty)
    lateinit var alertPassWordEmpty: String


    /**
     * Optional lets binding go ahead when the layout has no view with this id.
     */
    @Optional
    @OnClick(R.id.tv_get_verification_code)
    fun sendCodeClick() {
        if (TextUtils.isEmpty(context.et_phone.text)) {
            context.tv_alert.text = alertPhoneEmpty
            context.et_phone.requestFocus()
            return
        }
        if (!ValidatorUtil.isPhone(context.et_phone.text.toString())) {
            context.tv_alert.text = alertPhoneRight
            context.et_phone.requestFocus()
            return
        }
        // The button is disabled before the request so repeated taps cannot send duplicate
        // requests; sendTimer re-enables it on failure, or the countdown does when it finishes.
        context.tv_get_verification_code.isClickable=false
        //获取验证码
        modelImpl.sendValiCode(context.et_phone.text.toString().trim())
    }

    @Optional
    @OnClick(R.id.tv_submit)
    fun submitNewPassword() {
        if (TextUtils.isEmpty(context.et_phone.text)) {
            context.tv_alert.text = alertPhoneEmpty
            context.et_phone.requestFocus()
            return
        }
        if (!ValidatorUtil.isPhone(context.et_phone.text.toString())) {
            context.tv_alert.text = alertPhoneRight
            context.et_phone.requestFocus()
            return
        }
        if (TextUtils.isEmpty(context.et_valiCode.text)) {
            context.tv_alert.text = alertValicode
            context.et_valiCode.requestFocus()
            return
        }
        if (TextUtils.isEmpty(context.et_password.text)) {
            // Unlike the earlier checks, this one does not move focus.
            context.tv_alert.text = alertPassWordEmpty
            return
        }

        // The trimmed password is hashed once, and the same hash fills both password and
        // passwordRes.
        var passwordMD5 = MD5Digest.encodeByMD5(context.et_password.text.toString().trim())
        val resetPassword = ResetPasswordBody().apply {
            this.code = context.et_valiCode.text.toString().trim()
            this.userPhone = context.et_phone.text.toString().trim()
            this.password = passwordMD5
            this.passwordRes = passwordMD5
        }
        modelImpl.submitPassword(resetPassword)
    }

    /**
     * The alert is hidden while the edited field is empty and shown once it has text.
     */
    fun   onTextChanged(editable: Editable) {
        if (TextUtils.isEmpty(editable)) {
            context.tv_alert.visibility = View.INVISIBLE
        } else {
            context.tv_alert.visibility = View.VISIBLE
        }
    }


    fun  onInputChanged(editable: Editable){
        // A stale message is cleared as soon as the user types something.
        if (!TextUtils.isEmpty(editable)) {
            context.tv_alert.text=""
        }
    }
    /**
     * 定时器
     */
    private var mTimerDisposable: Disposable? = null

    override fun  sendTimer(sendSuccess:Boolean){

        if(!sendSuccess){
            context.tv_get_verification_code.isClickable=true
        }else{
            Toast.makeText(context, "验证码已发送,请注意查收", Toast.LENGTH_SHORT).show()
            //开启定时,60s后重新获取
            val maxSeconds = 60L
            // interval emits 0, 1, 2 and so on, one per second, with the first value after one
            // second; take(61) keeps 0 to 60, and the map turns these into 60 down to 0. The label
            // therefore counts from 60s to 0s, and completion then restores the button.
            mTimerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                    .take(maxSeconds + 1)
                    .map { aLong -> maxSeconds - aLong }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { aLong ->
                                context.tv_get_verification_code.backgroundDrawable = grayCornersDrawable
                                // Each tick sets the gray background and the disabled state again,
                                // along with the remaining seconds.
                                context.tv_get_verification_code.text = "重新获取（" + aLong + "s）"
                                context.tv_get_verification_code.isClickable=false
                            },
                            { throwable -> Logger.e(throwable, "", "") },
                            {
                                // On completion the original label, the orange background and
                                // clickability are restored.
                                context.tv_get_verification_code.text = sendValideStr
                                context.tv_get_verification_code.backgroundDrawable =oragneCornersDrawable
                                context.tv_get_verification_code.isClickable =true
                            }
                    )
        }
    }

    override fun onDestroy() {
        // Disposing stops the ticks from updating the views after the screen is destroyed.
        mTimerDisposable?.dispose()
    }

}

/*
 * Drives the registration screen. Click and checkbox handlers read the activity's fields and check
 * them in a fixed order. The first problem found goes into the alert text, and only input that
 * passes every check reaches the model built from this presenter. The overridden interface methods
 * are the return path: they fill the school picker, run or cancel the verification-code countdown,
 * and report a failed or successful registration. The chosen school lives in mUniSchool, loaded
 * from preferences at construction and saved back after success, and the countdown subscription
 * must be disposed in onDestroy.
 */
package com.brivoro.unirun.ui.activity.regist

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import butterknife.BindDrawable
import butterknife.BindString
import butterknife.OnCheckedChanged
import butterknife.OnClick
import butterknife.Optional
import butterknife.Unbinder

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.orhanobut.logger.Logger
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.UniSchool
import com.brivoro.unirun.network.body.RegistBody
import com.brivoro.unirun.utils.MD5Digest
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.ValidatorUtil
import com.brivoro.unirun.utils.exts.createCustomPickView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_regist.*

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.contentView

class RegistPresenterImpl(override val context: RxAppCompatActivity) : RegistInterface.RegistPresenter {

    /**
     * Created on first use and handed this presenter, so it is never built if the user leaves
     * without acting.
     */
    private val modelImpl by lazy { RegistModelImpl(this) }

    /**
     * Null until a code has been sent successfully; it holds the countdown subscription so that
     * onDestroy can stop it.
     */
    private var mTimeerDisposable: Disposable? = null
    /**
     * Restores the school saved by an earlier successful registration under the same key, so a
     * returning user starts with it selected; with nothing saved it is null and submit stops at
     * the first check.
     */
    private var mUniSchool: UniSchool? = PreUtil("sp_name_user").getValue("sp_user_unischool", UniSchool::class, null)


    /**
     * These lateinit resources must be bound before any handler reads them, otherwise Kotlin
     * throws UninitializedPropertyAccessException.
     */
    @BindString(R.string.alert_password_empty)
    lateinit var alertPassWordEmpty: String
    @BindString(R.string.alert_valicode)
    lateinit var alertValicode: String
    @BindString(R.string.alert_name_empty)
    lateinit var alertName: String
    @BindString(R.string.alert_regist_code)
    lateinit var alertRegistCode: String
    @BindString(R.string.alert_phone_empty)
    lateinit var alertPhoneEmpty: String
    @BindString(R.string.alert_phone_right)
    lateinit var alertPhoneRight: String
    @BindString(R.string.register_enter_unischool)
    lateinit var enterUniSchool: String
    @BindString(R.string.register_get_verify_code)
    lateinit var sendValideStr: String


    //设置获取验证码button的背景
    @BindDrawable(R.drawable.drawable_corners_gray_5)
    lateinit var grayCornersDrawable: Drawable
    @BindDrawable(R.drawable.drawable_corners_orange_5)
    lateinit var oragneCornersDrawable: Drawable


    /**
     * Returns the Unbinder from the interface's default init, which binds the annotated fields and
     * handlers above.
     */
    override fun init(): Unbinder? = super.init()

    @Optional
    @OnClick(R.id.tv_submit)
    fun onSubmitClick() {
        //学校未选择
        if (mUniSchool == null) {
            // The school check is the only failure that moves focus to no field, since the school
            // is chosen through a picker rather than typed.
            context.tv_alert.text = enterUniSchool;
            return
        }
        //手机号为空
        if (TextUtils.isEmpty(context.et_phone.text)) {
            context.tv_alert.text = alertPhoneEmpty
            context.et_phone.requestFocus()
            return
        }

        // The format check runs only after the emptiness check, so an empty field shows the
        // empty-phone message rather than the format message.
        if (!ValidatorUtil.isPhone(context.et_phone.text.toString().trim())) {
            context.tv_alert.text = alertPhoneRight
            context.et_phone.requestFocus()
            return
        }

        if (TextUtils.isEmpty(context.et_registerCode.text)) {
            context.tv_alert.text = alertRegistCode
            context.et_registerCode.requestFocus()
            return
        }
        if (TextUtils.isEmpty(context.et_name.text)) {
            context.tv_alert.text = alertName
            context.et_name.requestFocus()
            return
        }
        if (TextUtils.isEmpty(context.et_valiCode.text)) {
            context.tv_alert.text = alertValicode
            context.et_valiCode.requestFocus()
            return
        }
        if (TextUtils.isEmpty(context.et_password.text)) {
            context.tv_alert.text = alertPassWordEmpty
            context.et_password.requestFocus()
            return
        }

        // Every field is trimmed, so a value of only spaces passes the emptiness checks above but
        // is sent as an empty string.
        val registBody = RegistBody()
        registBody.registerCode = context.et_registerCode.text.toString().trim()
        registBody.userName = context.et_name.text.toString().trim()
        registBody.phoneNum = context.et_phone.text.toString().trim()
        registBody.code = context.et_valiCode.text.toString().trim()
        // The password is trimmed before encodeByMD5, so leading and trailing spaces never count
        // towards it.
        registBody.password = MD5Digest.encodeByMD5(context.et_password.text.toString().trim())
        // mUniSchool is a mutable property, so it is read with ?. again even though the null case
        // returned earlier.
        registBody.schoolId = mUniSchool?.schoolId ?: 0

        modelImpl.submitRegist(registBody)
    }

    //手机号文本框发生变化
    fun onTextChanged(editable: Editable) {
        //如果手机号为空
        if (TextUtils.isEmpty(editable)) {
            // INVISIBLE keeps the alert's layout space, so the form does not shift as the field
            // empties and refills.
            context.tv_alert.visibility = View.INVISIBLE
        } else {
            context.tv_alert.visibility = View.VISIBLE
        }
    }

    fun onRegistCodeChanged(editable: Editable) {
        if (!TextUtils.isEmpty(editable)) {
            // Typing clears any old message; emptying the field leaves the current message as it
            // is.
            context.tv_alert.text = ""
        }
    }

    //点击又小角是否显示密码
    @OnCheckedChanged(R.id.ckb_show_password)
    fun onChecked(isCheck: Boolean) {
        if (isCheck) {
            // Checked shows the password as plain text; unchecked restores the masked class-text
            // password type.
            context.et_password.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            context.et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    @OnClick(R.id.tv_get_verification_code)
    //获取验证码
    fun onSendCode() {
        //手机号为空
        if (TextUtils.isEmpty(context.et_phone.text)) {
            context.tv_alert.text = alertPhoneEmpty
            context.et_phone.requestFocus()
            return
        }

        if (!ValidatorUtil.isPhone(context.et_phone.text.toString().trim())) {
            context.tv_alert.text = alertPhoneRight
            context.et_phone.requestFocus()
            return
        }

        // Clearing the alert here removes any earlier validation message once the phone number
        // passes.
        context.tv_alert.text = ""

        // Disabled before the request so repeated taps cannot send twice; sendTimer re-enables it
        // on failure or when the countdown ends.
        context.tv_get_verification_code.isClickable = false
        modelImpl.sendValiCode(context.et_phone.text.toString().trim())
    }

    //选中UniSchool
    @OnClick(R.id.tv_choolse_school)
    fun chooseUnischool() {
        modelImpl.getSchoolList()
    }


    override fun showSchoolPicker(schools: List<UniSchool>) {
        // The picker starts on index 0, and only the first-level position is used because the list
        // is flat.
        context.createCustomPickView(schools, 0, OnOptionsSelectListener { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置
            mUniSchool = schools[options1]
            context.tv_choolse_school.text = mUniSchool?.pickerViewText
            // GONE removes the alert from layout, unlike the INVISIBLE used by onTextChanged.
            context.tv_alert.visibility = View.GONE
        })
    }

    override fun sendTimer(sendSuccess: Boolean) {
        if (sendSuccess) {
            Toast.makeText(context, "验证码已发送,请注意查收", Toast.LENGTH_SHORT).show()
            // interval first fires after one second and take(61) yields t = 0..60, so 60 - t shows
            // 60s down to 0s. Completion comes right after the 0s tick, about 61 seconds after
            // sending.
            mTimeerDisposable = Observable.interval(1L, TimeUnit.SECONDS).take(61)
                    .map { t -> 60 - t }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        //设置背景
                        context.tv_get_verification_code.backgroundDrawable = grayCornersDrawable
                        context.tv_get_verification_code.text = "重新获取（${it}s）"
                        context.tv_get_verification_code.isClickable = false
                    }, { e ->
                        Logger.e(e, "", "")
                    }, {
                        //设置文字
                        context.tv_get_verification_code.text = sendValideStr
                        //设置背景
                        context.tv_get_verification_code.backgroundDrawable = oragneCornersDrawable
                        context.tv_get_verification_code.isClickable = true
                    })

        } else {
          // On failure no countdown starts; the button disabled by onSendCode is simply made
          // clickable again.
          context.tv_get_verification_code.isClickable = true

        }
    }

    override fun registFail(msg: String?) {
        // A null message clears the alert instead of showing the text "null".
        context.tv_alert.text = msg ?: ""
    }

    override fun registSuccess() {
        // Saves the school that was just used so the next visit preselects it, matching the read
        // in the mUniSchool initialiser.
        PreUtil("sp_name_user").setValue("sp_user_unischool", mUniSchool)
        Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show()
        //延迟500ms关闭
        context.contentView?.postDelayed({
            val intent = Intent()
            //将手机号传回去
            intent.putExtra("intent_result_phone", context.et_phone.text.toString().trim())
            // The caller receives the trimmed phone number under "intent_result_phone" together
            // with RESULT_OK.
            context.setResult(Activity.RESULT_OK, intent)
            context.finish()
        }, 500)
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks no longer touch the destroyed activity's views;
        // safe to call when no code was ever sent.
        mTimeerDisposable?.dispose()
    }
}

/*
 * Runs the login screen for its host activity: it fills the school label and account field from
 * saved preferences, routes clicks, checks the input and passes a filled LoginBody to
 * LoginModelImpl, which reports back through showSchool, setUnischool and loginResult. The chosen
 * school is kept in mUniSchool, read from the "sp_name_user" store and rewritten on every picker
 * selection. The school list is fetched on the first tap and then held in mUniSchoolList. The
 * lateinit strings must be injected before login or initView reads them, or Kotlin throws.
 */
package com.brivoro.unirun.ui.activity.login

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import butterknife.BindString
import butterknife.OnClick
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.UniSchool
import com.brivoro.unirun.network.body.LoginBody
import com.brivoro.unirun.ui.activity.forgetpwd.ForgetPassWordActivity
import com.brivoro.unirun.ui.activity.regist.RegistActivity
import com.brivoro.unirun.utils.APKVersionUtils
import com.brivoro.unirun.utils.MD5Digest
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.SoftInputUtil
import com.brivoro.unirun.utils.exts.createCustomPickView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.jetbrains.anko.startActivity

class LoginPresenterImpl(override val context: RxAppCompatActivity) : LoginInterface.LoginPresenter {
    @field:BindString(R.string.alert_choose_school)
    lateinit var schoolEmpty: String
    @field:BindString(R.string.hint_choose_school)
    lateinit var hintChooseSchool: String
    @field:BindString(R.string.alert_null_account)
    lateinit var accountEmpty: String
    @field:BindString(R.string.alert_null_pwd)
    lateinit var pwdEmpty: String
    /**
     * Read once when the presenter is built; stays null when no school was saved, which makes
     * login stop at its first check.
     */
    private var mUniSchool: UniSchool? = (PreUtil("sp_name_user")).getValue("sp_user_unischool", UniSchool::class, null)
    var mUniSchoolList = mutableListOf<UniSchool>()
    /**
     * Lazy, so the model is only built on the first school fetch or login; it gets this presenter
     * so it can call back.
     */
    private val modelImpl: LoginModelImpl by lazy { LoginModelImpl(this) }

    /**初始化组件*/
    fun initView() {
        // Shows the hint text when no school has been saved.
        context.findViewById<TextView>(R.id.tv_choolse_school).text = mUniSchool?.pickerViewText ?: hintChooseSchool
        context.findViewById<EditText>(R.id.et_loginAccount).setText((PreUtil("sp_name_app")).getValue("sp_app_account", String::class, "") ?: "")
    }

    override fun showSchool(list: List<UniSchool>?) {
        // Re-enables the label disabled in onClickListener, even when the list is null, so the
        // user can tap again.
        context.findViewById<TextView>(R.id.tv_choolse_school).isEnabled = true
        if (list != null) {
            // Appends rather than replaces; fetches started from the click handler only run while
            // the list is empty.
            mUniSchoolList.addAll(list)
            showSchoolPickView()
        }
    }


    override fun setUnischool() {
        mUniSchool = (PreUtil("sp_name_user")).getValue("sp_user_unischool", UniSchool::class, null)
        // Unlike initView, this shows schoolName and leaves the label blank, not the hint, when
        // nothing is stored.
        context.findViewById<TextView>(R.id.tv_choolse_school).text = mUniSchool?.schoolName ?: ""
    }


    override fun loginResult(msg: String?) {

        context.findViewById<TextView>(R.id.tv_alert).text = msg ?: ""
    }

    @OnClick(R.id.tv_choolse_school, R.id.tv_login, R.id.tv_forget_password, R.id.tv_register)
    fun onClickListener(view: View) {
        when (view.id) {

            R.id.tv_choolse_school -> {
                if (mUniSchoolList.isEmpty()) {
                    // Disabling the label blocks repeated taps from starting more fetches before
                    // showSchool answers.
                    context.findViewById<TextView>(R.id.tv_choolse_school).isEnabled = false
                    SoftInputUtil.hideSoftInput(context)
                    modelImpl.getSchool()
                } else
                    showSchoolPickView()

            }
            R.id.tv_login -> login()
            R.id.tv_forget_password -> forgetPassword()
            R.id.tv_register -> regist()
        }

    }


    override fun login() {
        // Checks run in order school, account, password; the first failure shows its alert,
        // focuses the empty field where there is one, and returns.
        if (mUniSchool == null) {
            context.findViewById<TextView>(R.id.tv_alert).text = schoolEmpty
            return
        }
        if (TextUtils.isEmpty(context.findViewById<EditText>(R.id.et_loginAccount).text)) {
            context.findViewById<TextView>(R.id.tv_alert).text = accountEmpty
            context.findViewById<EditText>(R.id.et_loginAccount).requestFocus()
            return
        }
        if (TextUtils.isEmpty(context.findViewById<EditText>(R.id.et_password).text)) {
            context.findViewById<TextView>(R.id.tv_alert).text = pwdEmpty
            context.findViewById<EditText>(R.id.et_password).requestFocus()
            return
        }
        val loginBody = LoginBody()
        loginBody.schoolId = mUniSchool?.schoolId ?: 0
        // The same trimmed account text is sent as both registerCode and userPhone.
        loginBody.registerCode = context.findViewById<EditText>(R.id.et_loginAccount).text.toString().trim()//学号
        loginBody.userPhone = context.findViewById<EditText>(R.id.et_loginAccount).text.toString().trim()//手机号
        // The trimmed password is sent only as its MD5 digest.
        loginBody.password = MD5Digest.encodeByMD5(context.findViewById<EditText>(R.id.et_password).text.toString().trim())
        loginBody.deviceToken = (PreUtil("sp_name_app")).getValue("sp_device_token", String::class, "")
        loginBody.deviceType = "1"
        loginBody.appVersions = APKVersionUtils.getVersionName(context)
        loginBody.mobileType = APKVersionUtils.systemModel
        loginBody.brand = APKVersionUtils.deviceBrand
        loginBody.sysVersions = APKVersionUtils.systemVersion
        modelImpl.login(loginBody)

    }

    /**
     * The alert is hidden while the edited field is empty and shown once it has text.
     */
    fun onTextChanged(editable: Editable) {
        if (TextUtils.isEmpty(editable)) {
            context.findViewById<TextView>(R.id.tv_alert).visibility = View.INVISIBLE
        } else
            context.findViewById<TextView>(R.id.tv_alert).visibility = View.VISIBLE


    }

    fun onChanged(editable: Editable) {
        if (!TextUtils.isEmpty(editable))
            // Typing into the field clears any earlier alert text.
            context.findViewById<TextView>(R.id.tv_alert).text = ""

    }

    override fun regist() {
        // The result comes back to the activity under LoginActivity.REGIST_ACTION.
        context.startActivityForResult(Intent(context, RegistActivity::class.java), LoginActivity.REGIST_ACTION)
    }

    override fun forgetPassword() {
        context.startActivity<ForgetPassWordActivity>()
    }

    override fun onDestroy() {

    }

    /**显示学校*/
    private fun showSchoolPickView() {
        // Picker start index: 0 with no saved school; otherwise indexOf, which depends on
        // UniSchool equality and gives -1 when the saved school matches no list entry.
        val i = when (mUniSchool) {
            null -> 0
            else -> mUniSchoolList.indexOf(mUniSchool!!)
        }
        context.createCustomPickView(mUniSchoolList, i, OnOptionsSelectListener { options1, _, _, _ ->
            mUniSchool = mUniSchoolList[options1]
            // Saving the choice lets setUnischool and the next presenter read it back.
            PreUtil("sp_name_user").setValue("sp_user_unischool", mUniSchoolList[options1])
            context.findViewById<TextView>(R.id.tv_choolse_school).text = mUniSchool?.pickerViewText
            // GONE hides the alert until onTextChanged makes it visible again.
            context.findViewById<TextView>(R.id.tv_alert).visibility = View.GONE
        })
    }


}

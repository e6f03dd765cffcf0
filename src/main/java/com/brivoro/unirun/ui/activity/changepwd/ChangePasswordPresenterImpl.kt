/*
 * Checks the password form, hashes both passwords and gives them to the model, then either opens a
 * success screen or shows error text. change reads the fields straight from the activity with
 * findViewById and writes each problem to the one shared alert TextView. The model calls back into
 * changedSuccess or changedFail, and the bound strings supply the alert and success-screen texts.
 */
package com.brivoro.unirun.ui.activity.changepwd

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import butterknife.BindString
import butterknife.OnClick
import butterknife.Optional
import butterknife.Unbinder
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.network.body.ChangedPasswordBody
import com.brivoro.unirun.ui.activity.success.SuccessActivity
import com.brivoro.unirun.utils.MD5Digest
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class ChangePasswordPresenterImpl : ChangePasswordInterface.ChangePasswordPresenter {

    /**
     * Created on first access, so the model exists only once change gets past every check.
     */
    private val modelImpl by lazy { ChangePasswordModelImpl(this) }

    @BindString(R.string.user_info_old_password)
    lateinit var oldPasswordEmpty: String

    @BindString(R.string.user_info_new_password)
    lateinit var newPasswordEmpty: String

    @BindString(R.string.user_info_password_error)
    lateinit var passwordNotEquals: String


    @BindString(R.string.user_info_edit_password)
    lateinit var successActTitle: String

    @BindString(R.string.success_content_changepwd)
    lateinit var successContent: String

    override val context: RxAppCompatActivity

    constructor(context: RxAppCompatActivity) {
        this.context = context
    }

    override fun init(): Unbinder? {
        return super.init()
    }

    @Optional
    @OnClick(R.id.btn_go_on)
    fun change() {
        if (TextUtils.isEmpty((context.findViewById(R.id.et_old_password) as EditText).text)) {
            (context.findViewById(R.id.tv_alert) as TextView).text = oldPasswordEmpty
            (context.findViewById(R.id.et_old_password) as EditText).requestFocus()
            return
        }
        if (TextUtils.isEmpty((context.findViewById(R.id.et_new_password) as EditText).text)) {
            (context.findViewById(R.id.tv_alert) as TextView).text = newPasswordEmpty
            (context.findViewById(R.id.et_new_password) as EditText).requestFocus()
            return
        }
        // Compares the raw text, so "abc " and "abc" differ here, even though both are trimmed
        // before hashing below.
        if (!TextUtils.equals((context.findViewById(R.id.et_new_password) as EditText).text, (context.findViewById(R.id.et_confirm_password) as EditText).text)) {
            (context.findViewById(R.id.tv_alert) as TextView).text = passwordNotEquals
            (context.findViewById(R.id.et_new_password) as EditText).requestFocus()
            return
        }

        val body = ChangedPasswordBody()
        // Only MD5 hashes of the trimmed text are sent. The confirmation field is not sent, since
        // it only has to match.
        body.oldPassWord = MD5Digest.encodeByMD5((context.findViewById(R.id.et_old_password) as EditText).text.toString().trim())
        body.newPassWord = MD5Digest.encodeByMD5((context.findViewById(R.id.et_new_password) as EditText).text.toString().trim())

        // Falls back to user id 0 when the application has no current user.
        body.userId = UnirunApplication.instance().user?.userId?:0

        modelImpl.submitChangedPwd(body)

    }

    /**
     * Clears the alert text as soon as the edited field is not empty.
     */
    fun onRegistCodeChanged(editable: Editable) {
        if (!TextUtils.isEmpty(editable)) {
            (context.findViewById(R.id.tv_alert) as TextView).text = ""
        }
    }


    /**
     * Shows the alert view only while the edited text is not empty, and hides it while keeping its
     * layout space.
     */
    fun onTextChanged(editable: Editable) {
        if (TextUtils.isEmpty(editable)) {
            (context.findViewById(R.id.tv_alert) as TextView).visibility = View.INVISIBLE
        } else {
            (context.findViewById(R.id.tv_alert) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * Passes the same title under two extra keys, then finishes this activity so that Back does
     * not return to the form.
     */
    override fun changedSuccess() {
        val intent = Intent(context, SuccessActivity::class.java)
        intent.putExtra("intent_activity_title", successActTitle)
        intent.putExtra("intent_success_act_title", successActTitle)
        intent.putExtra("intent_success_act_content", successContent)
        context.startActivity(intent)
        context.finish()
    }

    /**
     * A null message clears the alert instead of leaving the old text.
     */
    override fun changedFail(msg: String?) {
        (context.findViewById(R.id.tv_alert) as TextView).text = msg ?: ""
    }

    override fun onDestroy() {

    }
}

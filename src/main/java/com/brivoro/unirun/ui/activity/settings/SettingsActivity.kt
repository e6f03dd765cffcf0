/*
 * Settings screen that manages a voiceprint model held by an iFlytek IdentityVerifier alongside a
 * server-side voiceprint status. On creation it reads the stored auth id, builds the verifier and
 * queries whether a model exists. It also fetches the server status, which is fetched again on
 * every resume. Model commands share one listener, and mModelCmd tells it which command a result
 * belongs to, so that field must be set before each execute call. The server's vocalStatus and
 * applyStatus decide what the voiceprint row does when tapped: enroll, wait, or ask for a reset.
 */
package com.brivoro.unirun.ui.activity.settings

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.widget.Toast

import com.hjq.toast.ToastUtils
import com.iflytek.cloud.IdentityListener
import com.iflytek.cloud.IdentityResult
import com.iflytek.cloud.IdentityVerifier
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.orhanobut.logger.Logger
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.network.ApiClient
import com.brivoro.unirun.network.settings.response.ResponseExceptionHandler
import com.brivoro.unirun.network.settings.response.ResponseTransformer
import com.brivoro.unirun.network.settings.scheduler.SchedulerProvider
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.changephone.ChangePhoneActivity
import com.brivoro.unirun.ui.activity.changepwd.ChangePasswordActivity
import com.brivoro.unirun.ui.activity.vocalenroll.VocalEnrollActivity
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.createAlertView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

@LayoutResAnnation(R.layout.activity_setting)
class SettingsActivity : BaseActivity<SettingsInterface.SettingsPresenter>() {
    /**
     * Both start empty, so a tap on the voiceprint row does nothing until getVocalStatus has
     * stored "0" or "1".
     */
    var vocalStatus: String? = ""
    var applyStatus: String? = ""

    /**
     * A minimal presenter whose context is this activity and whose onDestroy does nothing.
     */
    override fun setPresenter(): SettingsInterface.SettingsPresenter = object : SettingsInterface.SettingsPresenter {
        override fun onDestroy() {

        }

        override val context: RxAppCompatActivity get() {
            return this@SettingsActivity
        }

    }

    private var mIdVerifier: IdentityVerifier? = null
    /**
     * Holds MODEL_QUE or MODEL_DEL and is read only when a model result arrives, so a result is
     * interpreted by the command most recently issued.
     */
    var mModelCmd: Int = 0
    private var authid: String? = null
    private val mPwdType = 3
    var modelExist: Boolean = false
    private var MODEL_QUE = 0
    val MODEL_DEL = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to an empty string when no voiceprint id has been stored.
        authid = PreUtil("sp_name_user").getValue<String>("sp_user_voiceprint", String::class, "")
        // Any init code other than 0 is only logged; mIdVerifier is still used afterwards through
        // safe calls.
        mIdVerifier = IdentityVerifier.createVerifier(this, InitListener {
            if (0 == it) {
                Logger.e("引擎初始化成功")
            } else {
                Logger.e("引擎初始化失败，错误码：$it")
            }
        })
        mModelCmd = MODEL_QUE
        executeModelCommand("query")

        getVocalStatus()

        set_vocal_verify.setOnClickListener {
            when (vocalStatus) {
                "0" -> {
                    if (modelExist) {
                        mModelCmd = MODEL_DEL
                        executeModelCommand("delete")
                    }
                    if (getNetworkConnectionType(this) == -1) {
                        Toast.makeText(this, "网络连接超时,请检查你的网络设置", Toast.LENGTH_SHORT).show()
                    } else {
                        val intent = Intent(this, VocalEnrollActivity::class.java)
                        // Passes false under this key to the enroll screen.
                        intent.putExtra("intent_run_vocalenroll", false)
                        this.startActivity(intent)
                    }
                }
                "1" -> {
                    // Status "1": an applyStatus of "1" means a reset request is already pending,
                    // so only a waiting notice is shown; otherwise a confirm dialog leads to
                    // getVocalReset.
                    if (this.applyStatus == "1") {
                        ToastUtils.show(getString(R.string.mine_reset_vocal_verify_wait))
                    } else {
                        createAlertView("是否申请重置声纹？", "取消", "确定", object : CallBack {
                            override fun ok() {
                                getVocalReset()
                            }

                            override fun cancel() {

                            }

                        })
                    }
                }
            }
        }
        this.edit_password.setOnClickListener {
            startActivity<ChangePasswordActivity>()
        }
        this.edit_phone.setOnClickListener {
            startActivity<ChangePhoneActivity>()
        }
    }

    /**
     * Refreshes the status each time the screen returns, for example after enrollment, so the
     * label and tap behavior stay current.
     */
    override fun onResume() {
        super.onResume()

        getVocalStatus()
    }

    private fun getVocalStatus() {
        // A missing user sends id 0. bindToLifecycle ties the request to this activity,
        // handleResult unwraps the response, and applySchedulers sets its threads; errors go to
        // ResponseExceptionHandler.
        ApiClient.instance.vocalVerifyApi
                .getVocalStatus(UnirunApplication.instance().user?.userId ?: 0)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer {
                    vocalStatus = it.vocalStatus
                    applyStatus = it.applyStatus
                    when (it.vocalStatus) {
                        "0" -> {
                            tv_vocal_verify.text = getString(R.string.mine_set_vocal_verify)
                        }
                        "1" -> {
                            tv_vocal_verify.text = getString(R.string.mine_reset_vocal_verify)

                        }
                    }
                    // When the server reports no voiceprint and no reset request, the local model
                    // is deleted so the device matches the server.
                    if (it.vocalStatus == "0" && it.applyStatus == "0") {
                        mModelCmd = MODEL_DEL
                        executeModelCommand("delete")
                    }
                },
                        Consumer { ResponseExceptionHandler.handle(this, it) })
    }

    fun getVocalReset() {
        ApiClient.instance.vocalVerifyApi
                .getVocalReset(UnirunApplication.instance().user?.userId ?: 0)
                .compose(bindToLifecycle())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.instance.applySchedulers())
                .subscribe(Consumer {
                    // Storing the new applyStatus lets the next tap show the waiting notice
                    // without refetching.
                    applyStatus = it.applyStatus
                    ToastUtils.show(getString(R.string.mine_reset_vocal_verify_suc))
                },
                        Consumer { ResponseExceptionHandler.handle(this, it) })

    }

    /**
     * Returns 0 for a connected mobile network, 1 for connected Wi-Fi, and -1 for neither; mobile
     * is checked first, so it wins when both are up.
     */
    fun getNetworkConnectionType(context: Context): Int {
        val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiInfo: NetworkInfo? = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val networkInfo: NetworkInfo? = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return if (networkInfo != null && networkInfo.isConnected) {
            0
        } else if (wifiInfo != null && wifiInfo.isConnected) {
            1
        } else {
            -1
        }
    }

    /**
     * Resets the verifier parameters, selects the "ivp" scene and the stored auth id, then runs
     * cmd ("query" or "delete") with the option string "pwdt=3,".
     */
    fun executeModelCommand(cmd: String) {

        mIdVerifier?.setParameter("params", null)
        mIdVerifier?.setParameter("scenes", "ivp")

        mIdVerifier?.setParameter("auth_id", authid)
        val buf = StringBuffer()
        buf.append("pwdt=$mPwdType,")
        mIdVerifier?.execute("ivp", cmd, buf.toString(), mModelListener)
    }


    private val mModelListener = object : IdentityListener {
        override fun onResult(result: IdentityResult, islast: Boolean) {
            Logger.e("model operation:" + result.resultString)
            // ret stays 0 if the result is not valid JSON, and that case is then handled like a
            // successful ret of 0.
            var ret = 0
            try {
                val json = JSONObject(result.resultString)
                ret = json.getInt("ret")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            when (mModelCmd) {
                // For a query, ret 0 marks the model as present; any other value marks it absent.
                MODEL_QUE -> if (ret == 0) {
                    modelExist = true
                    Logger.e("模型存在")
                } else {
                    modelExist = false
                    Logger.e("模型不存在")
                }
                // A failed delete leaves modelExist unchanged.
                MODEL_DEL -> if (ret == 0) {
                    modelExist = false
                    Logger.e("模型已删除")
                } else {
                    Logger.e("模型删除失败")
                }
            }
        }

        override fun onError(error: SpeechError) {
            Logger.e(error.getPlainDescription(true))
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
    }
}

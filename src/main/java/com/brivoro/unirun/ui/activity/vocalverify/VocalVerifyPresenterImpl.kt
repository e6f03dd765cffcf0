/*
 * Runs a hold-to-speak voiceprint check with the iFlytek IdentityVerifier. The constructor asks
 * for storage and audio permissions. Once they are granted, it reads the stored auth id, creates
 * the verifier, builds the recorder and identity listeners, and shows a generated number password.
 * Pressing the hold button starts one verify session and a new PcmRecorder whose buffers are
 * written to the verifier under the "ivp" scene. Releasing the button stops both, and
 * mVerifyListener then reports the decision. The outcome is stored as "1" or "2" under
 * sp_run_vocalverify_status in the "rundata" preferences, and onDestroy releases the verifier.
 */
package com.brivoro.unirun.ui.activity.vocalverify

import android.Manifest
import android.app.Activity
import android.app.Service
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import butterknife.OnTouch
import butterknife.Unbinder
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.IdentityListener
import com.iflytek.cloud.IdentityResult
import com.iflytek.cloud.IdentityVerifier
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.record.PcmRecorder
import com.iflytek.cloud.util.VerifierUtil
import com.orhanobut.logger.Logger
import com.brivoro.unirun.R
import com.brivoro.unirun.utils.NetCheckUtil
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createAlertView
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.json.JSONException
import org.json.JSONObject

class VocalVerifyPresenterImpl(override val context: RxAppCompatActivity) : VocalVerifyInterface.VocalVerifyPresenter {
    override fun init(): Unbinder? {
        return super.init()
    }

    /**
     * Built on first access with this presenter passed in.
     */
    val modelImpl by lazy {
        VocalVerifyModelImpl(this)
    }

    /**
     * First touched by the init block, so it is created during construction, bound to the
     * activity.
     */
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(context)
    }

    /**
     * Used on both press and release; a connection type of -1 is treated as having no network.
     */
    var util: NetCheckUtil = NetCheckUtil()     // 网络util

    /**
     * Compared with mSST to choose which parameter string goes with each audio buffer.
     */
    var SST_ENROLL = 0  // 注册
    val SST_VERIFY = 1  // 验证
    private val PWD_TYPE_NUM = 3    // 数字密码
    private val SAMPLE_RATE = 16000 // 采样率

    // 识别对象
    var authid: String? = null  // 从sp中获取authid
    /**
     * Stays null until permissions are granted and createVerifier returns, and is null again after
     * onDestroy; checkInstance turns touches away while it is null.
     */
    var mIdVerifier: IdentityVerifier? = null  // 身份识别对象

    /**
     * Assigned in the permission callback just after mIdVerifier, so it is set by the time a touch
     * passes checkInstance.
     */
    lateinit var vib : Vibrator

    val mPwdType = PWD_TYPE_NUM
    private var mNumPwdSegs: Array<String>? = null


    /**
     * Set together with isStartWork when a session starts and cleared by the verifier's onError;
     * it decides whether a press creates a recorder.
     */
    var mCanStartRecord: Boolean = false // 判断是否能录音
    private var mPcmRecorder: PcmRecorder? = null   // pcm录音机
    /**
     * Starts as SST_VERIFY; the touch handler starts a session only in this mode.
     */
    var mSST = SST_VERIFY   // 声纹操作类型

    // 数字密码
    var mNumPwd = ""
    /**
     * The digits shown on screen and sent as ptxt with every verify buffer, so the user must read
     * out this exact value.
     */
    var mVerifyNumPwd = ""

    /**
     * True from the press that starts a session until onResult or onError; it stops startWorking
     * from being called twice and decides whether release shows the wait dialog.
     */
    var isStartWork: Boolean = false

    lateinit var mPcmRecordListener: PcmRecorder.PcmRecordListener  // 录音监听器

    lateinit var mVerifyListener: IdentityListener  // 验证监听器


    /**
     * If the permissions are denied, nothing below runs, mIdVerifier stays null, and every touch
     * is rejected by checkInstance.
     */
    init {
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe {
                    // RxPermissions emits true only when all requested permissions are granted.
                    if (it) {
                        // 获取authid
                        authid = PreUtil("sp_name_user")
                                .getValue("sp_user_voiceprint", String::class, "") as String?

                        // 初创建验证对象
                         mIdVerifier = IdentityVerifier.createVerifier(context, InitListener { code ->
                            if (code == ErrorCode.SUCCESS) {
                                Logger.e("引擎初始化成功")
                            } else {
                                Logger.e("引擎初始化失败，错误码：$code")
                            }
                        })

                        vib = context.getSystemService(Service.VIBRATOR_SERVICE) as Vibrator    // 长按震动

                        // 录音回调
                        mPcmRecordListener = object : PcmRecorder.PcmRecordListener {
                            // Called for each captured chunk. For example, with mVerifyNumPwd
                            // "40382917" in verify mode, the parameter string is
                            // "ptxt=40382917,pwdt=3,".
                            override fun onRecordBuffer(data: ByteArray, offset: Int, length: Int) {
                                val buffer = StringBuffer()
                                if (mSST == SST_ENROLL) {
                                    buffer.append("rgn=5,")
                                            .append("ptxt=$mNumPwd,")   // 数字密码
                                            .append("pwdt=$mPwdType,")  // 密码类型

                                    mIdVerifier?.writeData("ivp", buffer.toString(), data, 0, length)
                                } else if (mSST == SST_VERIFY) {
                                    buffer.append("ptxt=$mVerifyNumPwd,")   // 数字密码
                                            .append("pwdt=$mPwdType,") // 密码类型

                                    mIdVerifier?.writeData("ivp", buffer.toString(), data, 0, length)
                                }
                            }

                            override fun onRecordStarted(success: Boolean) {}


                            // A recorder failure marks the status "2" and closes the dialog, but
                            // leaves isStartWork and mCanStartRecord unchanged.
                            override fun onError(e: SpeechError) {
                                PreUtil("rundata").setValue("sp_run_vocalverify_status", "2")
                                context.closeWaitDialog()
                            }

                            override fun onRecordReleased() {}
                        }

                        // 身份校验监听器
                        mVerifyListener = object : IdentityListener {
                            // Closes the wait dialog first, then reads the "decision" field from
                            // the JSON result.
                            override fun onResult(result: IdentityResult, islast: Boolean) {
                                context.closeWaitDialog()
                                Logger.e("verify:" + result.resultString)
                                try {
                                    val json = JSONObject(result.resultString)
                                    // The comparison ignores case, so "Accepted" also passes.
                                    if ("accepted".equals(json.getString("decision"),true)){  //验证通过
                                        Logger.e("验证通过")
                                        PreUtil("rundata").setValue("sp_run_vocalverify_status", "1")
                                        val view = context.findViewById<View>(android.R.id.content)
                                        val vg = view as? ViewGroup
                                        val view1 = vg?.getChildAt(0)
                                        // The icon swap, RESULT_OK and finish all run one second
                                        // later on the content root's first child; if the content
                                        // view has no child, nothing is posted.
                                        view1?.postDelayed(Runnable {
                                            context.findViewById<ImageView>(R.id.iv_hold).setImageResource(R.drawable.ic_vocal_verify_adopt)
                                            context.setResult(Activity.RESULT_OK)
                                            context.finish()
                                        },1000)
                                    }else{  // 验证未通过
                                        PreUtil("rundata").setValue("sp_run_vocalverify_status", "2")
                                        Logger.e("验证失败")
                                        // The password is not regenerated, so the next attempt
                                        // uses the same digits.
                                        Toast.makeText(context, "认证失败,请重新念出数字", Toast.LENGTH_SHORT).show()
                                    }
                                } catch (e: JSONException) {
                                    // A malformed result only prints the trace; the status
                                    // preference is left as it was.
                                    e.printStackTrace()
                                }

                                // Runs for every result, accepted or not, so the next press calls
                                // vocalVerify again.
                                isStartWork = false
                            }

                            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle) {
                                // Only event type 10013 is logged.
                                if (10012 != eventType && 10013 == eventType) {
                                    Logger.e("录音结束")
                                }
                            }

                            // Both flags are reset so the next press starts a fresh session; no
                            // status preference is written here.
                            override fun onError(error: SpeechError) {
                                context.closeWaitDialog()
                                isStartWork = false
                                mCanStartRecord = false
                                Logger.e(StringBuffer()
                                        .append("验证失败！\n")
                                        .append("错误信息：" + error.getPlainDescription(true) + "\n")
                                        .append("请长按“按住说话”重新验证!").toString())
                                // The listed codes get specific messages; any other code gets the
                                // generic retry message.
                                when (error.errorCode) {
                                    11601 -> Toast.makeText(context, "错误次数太多,请重新开始认证", Toast.LENGTH_SHORT).show()
                                    20001 -> Toast.makeText(context, "网络连接超时,请检查你的网络设置", Toast.LENGTH_SHORT).show()
                                    11603 -> Toast.makeText(context, "录入失败,请到安静的地方录音", Toast.LENGTH_SHORT).show()
                                    11604 -> Toast.makeText(context, "音量太小,录入失败,请靠近手机话筒说话", Toast.LENGTH_SHORT).show()
                                    11607 -> Toast.makeText(context, "音频内容与给定文本不一致", Toast.LENGTH_SHORT).show()
                                    else -> Toast.makeText(context, "认证失败,请重新念出数字", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }

                        // 生成数字密码
                        mVerifyNumPwd = VerifierUtil.generateNumberPassword(8)
                        // Shown right after generation, so the user sees the digits before the
                        // first press.
                        context.findViewById<TextView>(R.id.tv_content).setText(mVerifyNumPwd)

                    }
                }
    }


    /**
     * 弹出网络错误对话框
     */
    fun showAlertNetError() {
        // Both callbacks are empty, so the dialog only informs.
        context.createAlertView("网络连接超时,请检查你的网络设置", object : CallBack {
            override fun cancel() {
            }

            override fun ok() {
            }

        })
    }


    /**
     * 声纹
     */
    @OnTouch(R.id.btn_hold)
    fun onTouch(v: View, event: MotionEvent): Boolean {
        // Without a verifier, the touch is ignored and nothing is recorded.
        if (!checkInstance()) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN// 按下时
            -> {
                // 检查网络
                if (util.getNetworkConnectionType(context) == -1) {
                    Toast.makeText(context, "网络连接超时,请检查你的网络设置", Toast.LENGTH_SHORT).show()
                    showAlertNetError()
                } else {
                    // Short 30 ms buzz as feedback for the press.
                    vib.vibrate(30)
                    context.findViewById<RelativeLayout>(R.id.layout_verify_bg).setBackgroundResource(R.drawable.ic_vocal_verify)
                    // The preference defaults to "", so a user without a stored voiceprint id gets
                    // the feedback but no session.
                    if (TextUtils.isEmpty(authid)) {
                        Logger.e("请输入authid")
                    } else {
                        // Only the first press of a session calls startWorking; later presses in
                        // the same session just open new recorders.
                        if (!isStartWork) {
                            if (mSST == SST_VERIFY) {
                                vocalVerify()
                                isStartWork = true
                                mCanStartRecord = true
                            } else {
                                Logger.e("请先选择相应业务！")
                            }
                        }

                        // Still true after the session started, so each further press records
                        // again until onError clears it.
                        if (mCanStartRecord) {
                            try {
                                // A new recorder is made on every press at 16000 Hz. The previous
                                // one was stopped on ACTION_UP or ACTION_CANCEL.
                                mPcmRecorder = PcmRecorder(SAMPLE_RATE, 40)
                                mPcmRecorder?.startRecording(mPcmRecordListener)
                            } catch (e: SpeechError) {
                                e.printStackTrace()
                            }

                        }
                    }
                }
            }
            MotionEvent.ACTION_UP// 松开时
            -> {
                // 检查网络
                if (util.getNetworkConnectionType(context) == -1) {
                    Toast.makeText(context, "网络连接超时,请检查你的网络设置", Toast.LENGTH_SHORT).show()
                    showAlertNetError()
                } else {
                    // The wait dialog stays up until mVerifyListener's onResult or onError, or the
                    // recorder's onError, closes it, so it opens only while a session is working.
                    if (isStartWork) context.createWaitDialog()
                    // Reports the gesture as a click, since this handler takes over the touch.
                    v.performClick()
                    context.findViewById<RelativeLayout>(R.id.layout_verify_bg).setBackgroundResource(0)
                    // Ends the audio for the "ivp" scene; the verifier then answers through
                    // mVerifyListener's onResult or onError.
                    mIdVerifier?.stopWrite("ivp")
                }
                // Runs even without a network, so the microphone is always released on lift.
                mPcmRecorder?.stopRecord(true)
            }
            // A cancelled gesture stops recording but neither ends the write nor shows the wait
            // dialog.
            MotionEvent.ACTION_CANCEL -> mPcmRecorder?.stopRecord(true)
        }
        return false
    }


    /**
     * Puts the password on screen again, sets the verify parameters, and starts the session. The
     * parameters must all be set before startWorking, because that call begins the session that
     * consumes them.
     */
    private fun vocalVerify() {
        val buffer = StringBuffer()
                .append("您的验证密码：$mVerifyNumPwd\n")
                .append("请长按“按住说话”按钮进行验证！\n")
        context.findViewById<TextView>(R.id.tv_content).setText(mVerifyNumPwd)
        // 设置相关验证参数
        mIdVerifier?.setParameter("params", null)

        mIdVerifier?.setParameter("scenes", "ivp")

        mIdVerifier?.setParameter("sst", "verify")

        mIdVerifier?.setParameter("vcm", "sin")

        mIdVerifier?.setParameter("auth_id", authid)

        // mVerifyListener, assigned in the permission callback, receives the result or error for
        // this session.
        mIdVerifier?.startWorking(mVerifyListener)
    }

    /**
     * 检查IdentityVerifier对象是否为空
     */
    private fun checkInstance(): Boolean {
        // Only logs when the verifier is missing; the caller decides what to skip.
        var result = false
        if (mIdVerifier == null) {
            Logger.e("创建对象失败，请确认 libmsc.so 放置正确，\n"
                    + " 且有调用 createUtility 进行初始化")
        } else {
            result = true
        }

        return result
    }


    /**
     * Setting the field to null makes later touches fail checkInstance, and a second call does
     * nothing.
     */
    override fun onDestroy() {
        // 销毁验证对象
        if (mIdVerifier != null) {
            mIdVerifier?.destroy()
            mIdVerifier = null
        }
    }
}

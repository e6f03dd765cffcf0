/*
 * Runs a voiceprint enrollment screen. Once storage and audio permissions are granted, it reads a
 * stored auth id, creates an IdentityVerifier, installs three listeners and downloads a numeric
 * password. Holding the hold button starts an enrollment session on the first valid press and
 * records PCM audio on each press; the record listener streams that audio into the verifier
 * together with the password text. The enroll listener reads "ret", "suc" and "rgn" from each
 * result to move the prompt and counter forward, or to report success. The flags isStartWork and
 * mCanStartRecord and the array mNumPwdSegs carry state between these steps, and onDestroy
 * releases the verifier.
 */
package com.brivoro.unirun.ui.activity.vocalenroll

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.OnClick
import butterknife.OnTouch

import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.IdentityListener
import com.iflytek.cloud.IdentityResult
import com.iflytek.cloud.IdentityVerifier
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.record.PcmRecorder
import com.orhanobut.logger.Logger
import com.brivoro.unirun.R
import com.brivoro.unirun.utils.PreUtil
import com.brivoro.unirun.utils.event.VocalEnrollEvent
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createWaitDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class VocalEnrollPresenterImpl(override val context: RxAppCompatActivity) : VocalEnrollInterface.VocalEnrollPresenter {

    /**
     * Lazy, so the RxPermissions instance is built from the activity only when init first requests
     * permissions.
     */
    private val rxPermissions by lazy { RxPermissions(context) }
    /**
     * Built on first use; EnrollListener calls getVocalSuccess on it once every enrollment round
     * has succeeded.
     */
    val modelImpl: VocalEnrollModelImpl by lazy { VocalEnrollModelImpl(this) }

    private val PWD_TYPE_NUM = 3

    /**
     * Read from preferences after permissions are granted; an empty or null value makes down() and
     * downloadPwd() log and return before doing any work.
     */
    internal var authid: String? = null
    /**
     * Sent as pwdt in the download request and in every enrollment or verify audio write.
     */
    internal val mPwdType = PWD_TYPE_NUM
    /**
     * Dash-joined password list, e.g. ["1234","5678"] becomes "1234-5678". It is sent as ptxt with
     * each enrollment write, and set to null when a download starts and when a result has no
     * num_pwd.
     */
    internal var mNumPwd: String? = ""
    internal var mIdVerifier: IdentityVerifier? = null
    /**
     * Null until a download succeeds; down() uses null to decide to download again instead of
     * starting enrollment.
     */
    internal var mNumPwdSegs: Array<String>? = null
    internal var mPcmRecorder: PcmRecorder? = null
    //表示是否正在进行训练或验证操作，以防止连续操作；
    internal var isStartWork: Boolean = false
    //表示是否可以开始录音，true表示可以开始录音，false表示当前不能录音；
    internal var mCanStartRecord: Boolean = false
    internal val SST_ENROLL = 0// 注册业务标识
    internal val SST_VERIFY = 1// 驗證業務標識
    /**
     * down() goes on only when this equals SST_ENROLL, and RecordListener chooses its write
     * parameters by it.
     */
    internal var mSST = SST_ENROLL // 当前业务类型
    //定义下载密码回调接口；
    internal lateinit var mDownloadPwdListener: IdentityListener
    //定义录音回调接口；
    internal lateinit var mPcmRecordListener: PcmRecorder.PcmRecordListener
    //定义注册或验证回调接口；
    internal lateinit var mEnrollListener: IdentityListener
    /**
     * Assigned only in the permission grant step, right after mIdVerifier, so onTouch reaches it
     * only once checkInstance has seen a verifier.
     */
    internal lateinit var vib: Vibrator
    /**
     * Used as ptxt only by the verify branch of RecordListener.
     */
    internal var mVerifyNumPwd = "" // 验证密码

    private val SAMPLE_RATE = 16000//音频采样率

    // 所有字段初始化完成后再申请权限，授权结果可能同步回调
    init {
        // If either permission is denied, the consumer gets false and nothing is set up:
        // mIdVerifier stays null and checkInstance makes onTouch ignore every touch.
        rxPermissions
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
            .subscribe(PermissionConsumer(this))
    }

    @OnTouch(R.id.iv_hold)
    fun onTouch(v: View, event: MotionEvent): Boolean {
        // Touches are ignored until the permission grant has created a verifier.
        if (!checkInstance()) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A 30 ms pulse confirms the press before recording begins.
                vib.vibrate(30)
                context.findViewById<RelativeLayout>(R.id.layout_verify_bg)
                    .setBackgroundResource(R.drawable.ic_vocal_verify)
                down()
            }

            MotionEvent.ACTION_UP -> {
                v.performClick()
                context.findViewById<RelativeLayout>(R.id.layout_verify_bg).setBackgroundResource(0)
                // Tells the verifier that no more "ivp" data follows, then stops this press's
                // recorder.
                mIdVerifier?.stopWrite("ivp")
                mPcmRecorder?.stopRecord(true)
            }
            // Cancel only stops the recorder; the background and the verifier stream are left as
            // they are.
            MotionEvent.ACTION_CANCEL -> mPcmRecorder?.stopRecord(true)
        }
        return false
    }

    @OnClick(R.id.iv_finish)
    fun onClick() {
        context.finish()
    }

    /**
     * On the first press with segments present, this starts the enrollment session and sets both
     * flags; later presses skip straight to recording. With no segments it only starts a download,
     * and mCanStartRecord stays false, so nothing is recorded.
     */
    private fun down() {
        if (TextUtils.isEmpty(authid)) {
            Logger.e("请输入authid")
            return
        }
        if (!isStartWork) {
            if (mSST == SST_ENROLL) {
                if (mNumPwdSegs == null) {
                    downloadPwd()
                } else {
                    vocalEnroll()
                    isStartWork = true
                    mCanStartRecord = true
                }
            } else {
                Logger.e("请先选择相应业务！")
            }
        }

        // Stays true across presses, because only a completed enrollment clears it.
        if (mCanStartRecord) {
            try {
                // A new recorder is created on every press and stopped on ACTION_UP, ACTION_CANCEL
                // or successful enrollment.
                mPcmRecorder = PcmRecorder(SAMPLE_RATE, 40)//音频采样率
                mPcmRecorder?.startRecording(mPcmRecordListener)
            } catch (e: SpeechError) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 下载数字密码。
     */
    internal fun downloadPwd() {
        // Cancels any running verifier operation and resets its parameters before asking for a new
        // numeric password.
        if (TextUtils.isEmpty(authid)) {
            Logger.e("请输入authid")
            return
        }

        mIdVerifier?.cancel()

        //清空参数
        mNumPwd = null
        // Disabled while the download runs; DownloadPwdListener makes it clickable again on both
        // result and error.
        context.findViewById<ImageView>(R.id.iv_hold).isClickable = false
        mIdVerifier?.setParameter("params", null)
        //模型类型
        mIdVerifier?.setParameter("scenes", "ivp")

        // With mPwdType 3 this yields the parameter string "pwdt=3,".
        val buffer = StringBuffer().append("pwdt=$mPwdType,")
        mIdVerifier?.execute("ivp", "download", buffer.toString(), mDownloadPwdListener)
        // Closed by DownloadPwdListener in both onResult and onError.
        context.createWaitDialog()
    }

    /**
     * 声纹注册。
     */
    private fun vocalEnroll() {
        // Shows the first segment to read aloud; when there are no segments the text falls back to
        // "0".
        context.findViewById<TextView>(R.id.tv_content).text = (mNumPwdSegs?.get(0)
            ?: 0).toString() + ""
        context.findViewById<TextView>(R.id.tv_count).text = "当前第  1/5  次"
        // 清空参数
        mIdVerifier?.setParameter("params", null)
        // 设置业务类型为注册
        mIdVerifier?.setParameter("scenes", "ivp")
        // Together with auth_id, this marks the session as an enrollment for the stored user,
        // reported through mEnrollListener.
        mIdVerifier?.setParameter("sst", "enroll")
        // 设置auth_id
        mIdVerifier?.setParameter("auth_id", authid)
        // 开始注册
        mIdVerifier?.startWorking(mEnrollListener)
    }

    /**
     * 权限允许做处理
     * 1.读取authid
     * 2.实例化
     * 3.初始化密码下载、录音和注册音频回调监听
     * 4.下载密码
     */
    internal class PermissionConsumer(private val presenter: VocalEnrollPresenterImpl) : Consumer<Boolean> {
        /**
         * A null value would throw at b!!; false leaves every field uninitialized.
         */
        override fun accept(b: Boolean?) {
            if (b!!) {
                presenter.authid = PreUtil("sp_name_user").getValue("sp_user_voiceprint", String::class, "") as String
                // EngineInitListener only logs the init code, so a failed init does not stop the
                // steps below.
                presenter.mIdVerifier = IdentityVerifier.createVerifier(presenter.context, EngineInitListener)
                presenter.vib = presenter.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // 初始化下载密码回调监听
                presenter.mDownloadPwdListener = DownloadPwdListener(this)
                // 录音回调监听
                presenter.mPcmRecordListener = RecordListener(this)
                // 注册音频回调监听
                presenter.mEnrollListener = EnrollListener(this)
                //下载密码
                presenter.downloadPwd()
            }
        }

        /**
         * 引擎初始化监听器。
         */
        internal object EngineInitListener : InitListener {

            override fun onInit(code: Int) {
                if (code == ErrorCode.SUCCESS) {
                    Logger.e("引擎初始化成功")
                } else {
                    Logger.e("引擎初始化失败，错误码：$code")
                }
            }
        }

        /**
         * 密码下载回调监听。
         */
        internal class DownloadPwdListener(private val consumer: PermissionConsumer) : IdentityListener {


            /**
             * Turns the num_pwd array into mNumPwd and mNumPwdSegs and shows the first segment. A
             * result without num_pwd nulls mNumPwd and leaves the segments unchanged, so the next
             * press downloads again if none were received before.
             */
            override fun onResult(identityResult: IdentityResult, islast: Boolean) {
                consumer.presenter.context.closeWaitDialog()
                Logger.e(identityResult.resultString)
                consumer.presenter.context.findViewById<ImageView>(R.id.iv_hold).isClickable = true
                if (consumer.presenter.mPwdType == consumer.presenter.PWD_TYPE_NUM) {
                    val buffer = StringBuffer()
                    try {
                        val obj = JSONObject(identityResult.resultString)
                        //若请求失败，则无num_pwd字段
                        if (!obj.has("num_pwd")) {
                            consumer.presenter.mNumPwd = null
                            return
                        }
                        val pwdArray = obj.optJSONArray("num_pwd")
                        // Joins the entries with dashes, e.g. ["1234","5678","9012"] gives
                        // "1234-5678-9012".
                        buffer.append(pwdArray.get(0))
                        for (i in 1 until pwdArray.length()) {
                            buffer.append("-" + pwdArray.get(i))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    consumer.presenter.mNumPwd = buffer.toString()
                    // Splits back into one entry per spoken round; dropLastWhile removes trailing
                    // empty strings left by the split.
                    consumer.presenter.mNumPwdSegs = consumer.presenter.mNumPwd
                            ?.split("-")?.dropLastWhile {
                                it.isEmpty()
                            }?.toTypedArray()

                    consumer.presenter.context.findViewById<TextView>(R.id.tv_content).text =
                            (consumer.presenter.mNumPwdSegs?.get(0) ?: 0).toString() + ""
                    consumer.presenter.context.findViewById<TextView>(R.id.tv_count).text = "当前第  1/5  次"
                    Logger.e("您的注册密码：\n" + consumer.presenter.mNumPwd + "\n请长按“按住说话”按钮进行注册\n")
                }
            }

            override fun onEvent(eventType: Int, isLast: Int, arg2: Int, obj: Bundle?) {}

            override fun onError(error: SpeechError) {
                // Closes the dialog opened by downloadPwd(). While no segments have been received,
                // the next press downloads again.
                consumer.presenter.context.closeWaitDialog()
                consumer.presenter.context.findViewById<ImageView>(R.id.iv_hold).isClickable = true
                Logger.e("密码下载失败！" + error.getPlainDescription(true))
            }
        }

        /**
         * 录音回调监听。
         */
        internal class RecordListener(private val consumer: PermissionConsumer) : PcmRecorder.PcmRecordListener {

            /**
             * Each recorded buffer is written with a parameter string. While enrolling this is
             * e.g. "rgn=5,ptxt=1234-5678-9012,pwdt=3,", which carries the full downloaded password
             * and the count of 5 rounds shown in the counter text.
             */
            override fun onRecordBuffer(data: ByteArray, offset: Int, length: Int) {
                val buffer = StringBuffer()
                if (consumer.presenter.mSST == consumer.presenter.SST_ENROLL) {
                    // 注册时需在ptxt参数中写明下载的密码
                    buffer.append("rgn=5,").append("ptxt=" + consumer.presenter.mNumPwd + ",")
                            .append("pwdt=" + consumer.presenter.mPwdType + ",")
                    consumer.presenter.mIdVerifier?.writeData("ivp", buffer.toString(), data, 0, length)
                } else if (consumer.presenter.mSST == consumer.presenter.SST_VERIFY) {
                    buffer.append("ptxt=" + consumer.presenter.mVerifyNumPwd + ",")
                            .append("pwdt=" + consumer.presenter.mPwdType + ",")
                    consumer.presenter.mIdVerifier?.writeData("ivp", buffer.toString(), data, 0, length)
                }
            }

            /**
             * Only closes the wait dialog; the recorder and the flags are left as they are.
             */
            override fun onError(e: SpeechError) {
                consumer.presenter.context.closeWaitDialog()

            }

            override fun onRecordStarted(arg0: Boolean) {
            }

            override fun onRecordReleased() {

            }
        }

        /**
         * 注册音频回调监听。
         */
        internal class EnrollListener(private val consumer: PermissionConsumer) : IdentityListener {


            /**
             * A non-zero "ret" first shows a toast chosen by its code. The result is then parsed
             * again: when ret is 0, suc and rgn decide between finishing and prompting the next
             * segment. For example, suc=2 and rgn=5 shows segment index 2 with the counter "3/5".
             */
            override fun onResult(identityResult: IdentityResult, islast: Boolean) {
                Logger.e(identityResult.resultString)
                val errCode = JSONObject(identityResult.resultString).getInt("ret")
                if (0 != errCode) {
                    when (errCode) {
                        11607 -> Toast.makeText(
                                consumer.presenter.context,
                                "音频内容与给定文本不一致", Toast.LENGTH_SHORT
                        ).show()
                        20001 -> Toast.makeText(
                                consumer.presenter.context,
                                "网络连接超时,请检查你的网络设置", Toast.LENGTH_SHORT
                        ).show()
                        11603 -> Toast.makeText(
                                consumer.presenter.context,
                                "录入失败,请到安静的地方录音", Toast.LENGTH_SHORT
                        ).show()
                        11604 -> Toast.makeText(
                                consumer.presenter.context,
                                "音量太小,录入失败,请靠近手机话筒说话", Toast.LENGTH_SHORT
                        ).show()
                        else -> Toast.makeText(
                                consumer.presenter.context,
                                "认证失败,请重新念出数字", Toast.LENGTH_SHORT
                        ).show()
                    }


                }
                try {
                    val obj = JSONObject(identityResult.resultString)
                    val verfResult = obj.getInt("ret")
                    if (verfResult == 0) {
                        val suc = obj.optString("suc").toInt()
                        val rgn = obj.optString("rgn").toInt()

                        // Equal counts mean every required round has been accepted.
                        if (suc == rgn) {
                            Logger.e("注册成功")
                            // The event is posted only when the activity was started with this
                            // extra set to true.
                            if (consumer.presenter.context.intent.getBooleanExtra("intent_run_vocalenroll", false)) {
                                EventBus.getDefault().post(VocalEnrollEvent(1))
                            }
                            consumer.presenter.modelImpl.getVocalSuccess()
                            consumer.presenter.context.findViewById<LinearLayout>(R.id.layout_vocal_verify).visibility = View.GONE
                            consumer.presenter.context.findViewById<LinearLayout>(R.id.layout_success).visibility = View.VISIBLE
                            // Clearing both flags stops later presses from recording or restarting
                            // enrollment.
                            consumer.presenter.mCanStartRecord = false
                            consumer.presenter.isStartWork = false
                            consumer.presenter.mPcmRecorder?.stopRecord(true)
                        } else {
                            //重复
                            consumer.presenter.context.findViewById<TextView>(R.id.tv_content).text =
                                    (consumer.presenter.mNumPwdSegs?.get(suc) ?: 0).toString() +
                                            ""
                            consumer.presenter.context.findViewById<TextView>(R.id.tv_count)
                                    .text = "当前第  " + (suc + 1) + "/5  次"
                        }
                    } else {
                        // Builds a SpeechError from the non-zero ret only to log its description.
                        Logger.e(SpeechError(verfResult).getPlainDescription(true))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onEvent(eventType: Int, isLast: Int, arg2: Int, obj: Bundle?) {
                // Only event 10013 is logged.
                if (10012 == eventType) {
                    // 停止录音事件，不做处理
                } else if (10013 == eventType) {
                    Logger.e("录音结束")
                }
            }

            /**
             * Clearing isStartWork makes the next press call vocalEnroll again with the existing
             * segments, which restarts the session and resets the counter to 1/5.
             */
            override fun onError(error: SpeechError) {
                consumer.presenter.isStartWork = false
                Logger.e(
                        StringBuffer().append("注册失败！\n").append("错误信息：" + error.getPlainDescription(true) + "\n")
                                .append("请长按“按住说话”重新注册!")
                                .toString()
                )
                // This code gets an extra toast on top of the log entry.
                if (error.errorCode == 11601) {
                    Toast.makeText(consumer.presenter.context, "错误次数太多,请重新开始认证", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 检测科大讯飞声纹初始化是否成功
     */
    private fun checkInstance(): Boolean {
        // Checks only that the verifier object exists; the init result reported to
        // EngineInitListener is not checked.
        var isSuccess = true
        if (mIdVerifier == null) {
            isSuccess = false
            Logger.e("创建对象失败，请确认 libmsc.so 放置正确，\n" + " 且有调用 createUtility 进行初始化")
        }
        return isSuccess
    }

    /**
     * Setting the field to null after destroy makes checkInstance reject any later touches.
     */
    override fun onDestroy() {
        // 停止处理语音并销毁
        if (null != mIdVerifier) {
            mIdVerifier?.destroy()
            mIdVerifier = null
        }
    }
}

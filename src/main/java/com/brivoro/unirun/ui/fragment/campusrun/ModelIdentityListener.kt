/*
 * Receives the asynchronous replies to the voiceprint model commands sent by
 * CampusRuntPresenterImpl and turns them into UI actions. It reads the presenter's mModelCmd to
 * tell whether a reply belongs to a query or a delete, so that field must not change between
 * sending a command and getting its reply. A query with ret 0 starts the run. Most other replies
 * and errors show the same enrollment prompt, whose confirm button opens VocalEnrollActivity.
 */
package com.brivoro.unirun.ui.fragment.campusrun

import android.content.Intent
import android.os.Bundle
import com.iflytek.cloud.IdentityListener
import com.iflytek.cloud.IdentityResult
import com.iflytek.cloud.SpeechError
import com.orhanobut.logger.Logger
import com.brivoro.unirun.ui.activity.vocalenroll.VocalEnrollActivity
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createAlertView
import org.json.JSONException
import org.json.JSONObject

class ModelIdentityListener(val presenter: CampusRuntPresenterImpl) : IdentityListener{
    override fun onResult(result: IdentityResult, islast: Boolean) {
        Logger.e("model operation:"+result.resultString)
        // Any wait dialog is closed before parsing, so it goes away on every reply whatever its
        // content.
        presenter.holderView.getViewContext()?.let { it.closeWaitDialog() }
        // If the reply is not JSON or has no integer "ret", getInt throws and ret stays 0, so such
        // a reply takes the success path.
        var ret = 0
        try {
            val resultJson = JSONObject(result.resultString)
            ret = resultJson.getInt("ret")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Example: after refreshMode, mModelCmd is 0 (MODEL_QUE), so a reply of {"ret":0} calls
        // startRun and any other ret shows the prompt.
        if(presenter.mModelCmd == presenter.MODEL_QUE){
            if(ret == 0){
                Logger.e("模型存在")
                presenter.holderView.startRun()
            }else{
                Logger.e("模型不存在")
                presenter.holderView.getViewContext()
                    ?.let {
                        // Cancel does nothing; confirm opens VocalEnrollActivity with
                        // intent_run_vocalenroll set to true.
                        it.createAlertView("声纹尚未设置,请前往设置",
                            "稍后设置", "设置声纹",
                            object : CallBack {
                                override fun ok() {
                                    //设置声纹
                                    val intent = Intent(
                                        presenter.holderView.getViewContext(),
                                        VocalEnrollActivity::class.java
                                    )
                                    intent.putExtra("intent_run_vocalenroll", true)
                                    presenter.holderView.getViewContext()?.startActivity(intent)
                                }

                                override fun cancel() {
                                }
                            })
                    }
            }
        }else if(presenter.mModelCmd == presenter.MODEL_DEL){
            // After a delete, success and failure both lead to the same prompt; only the log line
            // differs.
            if(ret == 0){
                Logger.e("模型已删除")
                presenter.holderView.getViewContext()
                    ?.let {
                        it.createAlertView("声纹尚未设置,请前往设置",
                            "稍后设置", "设置声纹",
                            object : CallBack {
                                override fun ok() {
                                    //设置声纹
                                    val intent = Intent(
                                        presenter.holderView.getViewContext(),
                                        VocalEnrollActivity::class.java
                                    )
                                    intent.putExtra("intent_run_vocalenroll", true)
                                    presenter.holderView.getViewContext()?.startActivity(intent)
                                }

                                override fun cancel() {
                                }
                            })
                    }
            }else{
                Logger.e("模型删除失败")
                presenter.holderView.getViewContext()
                    ?.let {
                        it.createAlertView("声纹尚未设置,请前往设置",
                            "稍后设置", "设置声纹",
                            object : CallBack {
                                override fun ok() {
                                    //设置声纹
                                    val intent = Intent(
                                        presenter.holderView.getViewContext(),
                                        VocalEnrollActivity::class.java
                                    )
                                    intent.putExtra("intent_run_vocalenroll", true)
                                    presenter.holderView.getViewContext()?.startActivity(intent)
                                }

                                override fun cancel() {
                                }
                            })
                    }
            }

        }
    }

    override fun onError(error: SpeechError) {
        Logger.e(error.getPlainDescription(true))
        presenter.holderView.getViewContext()?.let { it.closeWaitDialog() }
        // 10116: 模型不存在
        if (presenter.mModelCmd == presenter.MODEL_DEL || error.errorCode == 10116)
            presenter.holderView.getViewContext()
                ?.let {
                    it.createAlertView("声纹尚未设置,请前往设置",
                        "稍后设置", "设置声纹",
                        object : CallBack {
                            override fun ok() {
                                //设置声纹
                                val intent = Intent(
                                    presenter.holderView.getViewContext(),
                                    VocalEnrollActivity::class.java
                                )
                                intent.putExtra("intent_run_vocalenroll", true)
                                presenter.holderView.getViewContext()?.startActivity(intent)
                            }

                            override fun cancel() {
                            }
                        })
                }

    }

    /**
     * Engine events are ignored; only onResult and onError drive the UI.
     */
    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        return
    }
}

/*
 * Turns a request outcome, delivered as a throwable, into callbacks and user feedback. The
 * six-argument handle first closes the wait dialog and then dispatches on the throwable's class.
 * SuccessException runs onSuccess, ErrorException runs noData or onError and may toast, and
 * ApiException runs onError and logs, then reacts to its code with a toast, a network dialog or a
 * forced login. The shorter overloads all forward to that handle. mDialogMap keeps one network
 * dialog per context, so repeated failures reuse it.
 */
package com.brivoro.unirun.network.settings.response

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.widget.Toast

import com.orhanobut.logger.Logger
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.ui.activity.login.LoginActivity
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.exts.CallBack
import com.brivoro.unirun.utils.exts.closeWaitDialog
import com.brivoro.unirun.utils.exts.createAlertView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class ResponseExceptionHandler {

    companion object {

        /**
         * Holds at most one network dialog per context. An entry is added when a dialog is created
         * and is removed only by that dialog's dismiss listener, so each context stays referenced
         * until its dialog is dismissed.
         */
        var mDialogMap: MutableMap<Context, Dialog?> = LinkedHashMap()

        /**
         * @param noData         无数据的处理
         */
        fun handle(
                ctx: Context?,
                ex: Throwable?,
                isToastMsg: Boolean = false,
                onSuccess: () -> Unit,
                onError: () -> Unit,
                noData: () -> Unit
        ) {
            // This runs before the null check, so the wait dialog closes even when ex is null.
            if (ctx is RxAppCompatActivity) {
                ctx.closeWaitDialog()
            }
            // A null throwable, or one that is none of the three handled classes, triggers no
            // callback at all.
            if (ex == null) return
            if (ex is SuccessException) {
                onSuccess()
                return
            }
            if (ex is ErrorException) {
                // For example, resultCode 40002 runs noData and not onError, while any other code,
                // such as 20001, runs onError.
                if (ex.resultCode == Code.CODE_NULL_DATA) {
                    noData()
                } else {
                    onError()
                }
                if (isToastMsg) {
                    // The toast appears only when both the message and ctx are non-null.
                    ex.message?.takeIf { ctx != null }?.let {
                        Toast.makeText(
                                ctx,
                                it,
                                Toast.LENGTH_SHORT
                        )?.apply { show() }?.setGravity(Gravity.CENTER, 0, 0)
                    }
                }
                return
            }
            if (ex is ApiException) {
                onError()
                Logger.v(ex.message ?: "ic_error", ex)
                // Codes with no branch here, such as LOCAL_PARSE_ERROR from a JSONException or
                // CODE_UNKNOWN, are only logged after onError has run.
                when (ex.code) {
                    Code.CODE_SERVER_BUSY -> {
                        if (ctx != null) {
                            Toast.makeText(
                                    ctx,
                                    "服务繁忙,请稍后重试...",
                                    Toast.LENGTH_SHORT
                            )?.apply {
                                show()
                            }?.setGravity(Gravity.CENTER, 0, 0)
                        }
                    }
                    Code.CODE_SERVICE_ERROR -> {
                        if (ctx != null) {
                            Toast.makeText(
                                    ctx,
                                    "网络异常,请稍后重试...",
                                    Toast.LENGTH_SHORT
                            )?.apply {
                                show()
                            }?.setGravity(Gravity.CENTER, 0, 0)
                        }
                    }
                    Code.CODE_SERVICE_TIMEOUT,
                    Code.LOCAL_NETWORK_ERROR,
                    Code.LOCAL_SOCKETTIMEOUT,
                    Code.NETWORK_UNKNOW -> {
                        // ctx is cast to Activity here, so a context that is not an Activity
                        // throws a ClassCastException at this line.
                        if (ctx != null && !(ctx as Activity).isFinishing) {
                            createNetWorkAlertView(ctx)
                        }
                    }
                    Code.CODE_DIGEST_AUTH_FAILED -> {
                        // token失效登出
                        // The screens are closed, login is started and logout runs only when
                        // ActivityStack holds no login activity that is still open (a finished
                        // one stays listed). This stops several failed requests from each
                        // opening one.
                        if (ctx != null && ActivityStack.getActivity(LoginActivity::class.java)?.isFinishing != false) {
                            ActivityStack.finishAll()
                            ctx.startActivity(
                                    Intent(ctx, LoginActivity::class.java).apply {
                                        putExtra("intent_auth_failed", true)
                                    }
                            )
                            UnirunApplication.instance().logout()
                        }
                    }
                }
                return
            }
        }

        /**
         * This form always shows the ErrorException toast and makes noData a no-op, so a
         * CODE_NULL_DATA result calls neither callback.
         */
        fun handle(
                ctx: Context?,
                ex: Throwable?,
                onSuccess: () -> Unit,
                onError: () -> Unit
        ) {
            handle(
                    ctx,
                    ex,
                    true,
                    onSuccess,
                    onError,
                    {}
            )
        }

        /**
         * With no callbacks, only the side effects remain: closing the wait dialog, the toast,
         * logging, the network dialog and the auth handling.
         */
        fun handle(
                ctx: Context?,
                ex: Throwable?
        ) {
            handle(
                    ctx,
                    ex,
                    true,
                    {},
                    {},
                    {}
            )
        }

        /**
         * Works like the two-argument form but lets the caller turn the ErrorException toast on or
         * off.
         */
        fun handle(
                ctx: Context?,
                ex: Throwable?,
                isToastMsg: Boolean
        ) {
            handle(
                    ctx,
                    ex,
                    isToastMsg,
                    {},
                    {},
                    {}
            )
        }

        private fun createNetWorkAlertView(context: Context?) {
            if (context == null) return
            // If a dialog is already stored for this context, it is reused. When that dialog is
            // already showing, nothing happens.
            if (mDialogMap.containsKey(context) && mDialogMap[context] != null) {
                val dialog = mDialogMap[context]
                if (dialog != null && !dialog.isShowing) {
                    // 复用已有弹框，延迟后再次显示
                    Handler().postDelayed(
                            {
                                // Handler() binds to the calling thread's Looper, so the show runs
                                // on that thread 500 ms later.
                                dialog.show()
                            },
                            500
                    )
                }
            } else {
                val dialog = context.createAlertView(
                        "网络连接超时,请检查你的网络设置",
                        object : CallBack {
                            override fun cancel() {}
                            override fun ok() {}
                        })
                // Dismissal clears the entry, so the next network error after a dismissed dialog
                // builds a fresh dialog through createAlertView.
                dialog.setOnDismissListener {
                    mDialogMap.remove(context)
                }
                mDialogMap[context] = dialog
            }
        }

    }
}

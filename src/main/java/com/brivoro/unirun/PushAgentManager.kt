/*
 * Keeps one push agent for the app: register() asks it for a device token and writes the token to
 * app preferences on success, while tags and alias go through the same agent. getInstance builds
 * the instance from the application context on its first call and reuses it after that.
 */
package com.brivoro.unirun

import android.content.Context
import com.brivoro.unirun.utils.PreUtil
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent

/**
 * 友盟推送：注册（设备 token 存到 sp_name_app / sp_device_token，登录时上传）、标签和别名。
 */
class PushAgentManager private constructor(context: Context) {

    private val pushAgent = PushAgent.getInstance(context)

    fun register() {
        pushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                PreUtil(Constants.SP_NAME_APP).setValue(Constants.SP_APP_DEVICE_TOKEN, deviceToken)
            }

            // Registration failures are ignored, so any token stored earlier stays in place.
            override fun onFailure(s: String?, s1: String?) {}
        })
    }

    fun onAppStart() = pushAgent.onAppStart()

    /** 清掉旧标签后加上新的。 */
    fun resetTagAndAdd(vararg tags: String) {
        // The new tags are added only inside the reset callback and only when the reset succeeded,
        // so a failed reset adds nothing.
        pushAgent.tagManager.reset { isSuccess, _ -> if (isSuccess) pushAgent.tagManager.addTags({ _, _ -> }, *tags) }
    }

    fun setAlias(alias: String) = pushAgent.setAlias(alias, ALIAS_TYPE) { _, _ -> }

    companion object {
        private const val ALIAS_TYPE = "USER_ID"
        private var instance: PushAgentManager? = null

        @JvmStatic
        fun getInstance(context: Context): PushAgentManager =
                instance ?: PushAgentManager(context.applicationContext).also { instance = it }
    }
}

/*
 * Handles a tapped push notification. onMessage reads the JSON in the intent's body extra, copies
 * its fields into a Message and picks a target screen from notifyType and contentType.
 * goToActivity then hands the target class and its bundle either to MainActivity, when isAppAlive
 * reports 1, or to the package launch intent. The same extra keys are used in both cases. Any
 * exception while parsing or routing is only logged, so a malformed push opens nothing.
 */
package com.brivoro.unirun.ui.activity

import android.content.Intent
import android.os.Bundle
import com.fasterxml.jackson.databind.ObjectMapper
import com.orhanobut.logger.Logger
import com.brivoro.unirun.MainActivity
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.data.Message
import com.brivoro.unirun.entities.UmengMessage
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.ui.activity.browser.BrowserActivity
import com.brivoro.unirun.ui.activity.login.LoginActivity
import com.brivoro.unirun.ui.activity.signin.SignInActivity
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.ValidatorUtil
import com.brivoro.unirun.utils.exts.isAppAlive
import com.umeng.message.UmengNotifyClickActivity
import java.text.SimpleDateFormat

/**
 * 用来处理友盟推送相关内容的Activity
 */
class UmengPushActivity : UmengNotifyClickActivity() {
    
    private val mapper by lazy { ObjectMapper() }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.add(this)
    }
    
    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        val bodyJson = intent?.getStringExtra("body")
        try {
            val message = mapper.readValue(bodyJson, UmengMessage::class.java)
            //开始解析
            val pushMessage = Message()
            //保存pushId
            pushMessage.pushId = message.extra.pushId
            // Missing extra fields fall back to 0 or an empty string. A parse or number-conversion
            // failure jumps to the catch, and nothing is opened.
            pushMessage.sendType = message.extra.sendType?.toInt() ?: 0
            //为1是web链接通知
            pushMessage.notifyType = message.extra.notifyType?.toInt() ?: 0
            //内容类型 1富文本通知 2文字通知 3单web链接通知
            pushMessage.contentType = message.extra.contentType?.toInt() ?: 0
            //如果notifyType是1，则这里有对应的url对应的消息通知
            pushMessage.url = message.extra.url ?: ""
            //对应的图片链接
            pushMessage.imgUrl = message.extra.imgUrl ?: ""
            //消息标题
            pushMessage.title = message.body?.title
            //消息具体内容
            pushMessage.content = message.body?.text ?: ""
            //消息读取状态
            pushMessage.readStatus = 0
            //保存message id
            pushMessage.messageId = message.msg_id ?: ""
            //消息记录推送的时间（本地计算设备的）
            pushMessage.localTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
            // notifyType 2 always goes to SignInActivity. notifyType 1 opens BrowserActivity for
            // contentType 1 or 2, or for 3 only when content passes ValidatorUtil.isUrl; otherwise
            // nothing opens. Example: notifyType 1, contentType 3, content "hello" starts no
            // screen.
            if (pushMessage.notifyType == 1 || pushMessage.notifyType == 2) {//打开网页push
                //消息内容
                val bundle = Bundle()
                bundle.putParcelable("intent_web_message", pushMessage)
                if (pushMessage.notifyType == 2) {
                    goToActivity(SignInActivity::class.java, bundle)
                    return
                }
                if (pushMessage.contentType == 1 || pushMessage.contentType == 2) {//富文本
                    goToActivity(BrowserActivity::class.java, bundle)
                }else if (pushMessage.contentType == 3 && ValidatorUtil.isUrl(pushMessage.content)) {//打开web链接
                    goToActivity(BrowserActivity::class.java, bundle)
                }
            }else if (pushMessage.notifyType == 3) {//跳转login界面
                // The session is cleared and the running service stopped before LoginActivity
                // opens with the auth-failed flag.
                UnirunApplication.instance().logout()
                RunningServiceImpl.stopService()
                val bundle = Bundle()
                bundle.putBoolean("intent_auth_failed", true)
                goToActivity(LoginActivity::class.java, bundle)
            }
        }catch (e: Exception) {
            Logger.e(e.message ?: "UmengPushActvity 异常", "UmengPushActivity")
            e.printStackTrace()
        }
    }
    
    private fun goToActivity(activity: Class<*>, bundle: Bundle) {
        //判断程序是否在运行
        if (isAppAlive() == 1) {//程序在运行
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val extras = Bundle()
            extras.putSerializable("intent_push_activity", activity)
            extras.putBundle("intent_push_bundle", bundle)
            intent.putExtras(extras)
            startActivity(intent)
        }else {
            //程序未在运行，先启动程序
            val intent = packageManager?.getLaunchIntentForPackage("com.brivoro.unirun")
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            val extras = Bundle()
            extras.putSerializable("intent_push_activity", activity)
            extras.putBundle("intent_push_bundle", bundle)
            intent?.putExtras(extras)
            startActivity(intent)
        }
    }
    
    
    
}

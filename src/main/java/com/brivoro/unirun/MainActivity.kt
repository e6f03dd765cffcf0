/*
 * Splash screen that chooses the next screen after a 1.5 second delay. On first launch it asks for
 * location, phone state, storage and audio permissions, clears the first-open flag and then goes
 * to login. On later launches it goes to login unless both the login flag and a stored user exist.
 * When both exist, it resumes an unfinished run or opens home with any push extras. Every branch
 * finishes this activity, so Back never returns to the splash.
 */
package com.brivoro.unirun

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import com.gyf.barlibrary.ImmersionBar
import com.brivoro.unirun.data.FlagRunning
import com.brivoro.unirun.entities.User
import com.brivoro.unirun.service.RunningServiceImpl
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.UmengPushActivity
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.activity.login.LoginActivity
import com.brivoro.unirun.ui.activity.running.RunningActivity
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.PreUtil

import org.jetbrains.anko.startActivity

@LayoutResAnnation(value = R.layout.activity_main)
class MainActivity:BaseActivity<MainInteface.MainPresenter>() {


    /**
     * BaseActivity obtains its presenter here; the returned presenter adds nothing beyond
     * BasePresenter's default init.
     */
    override fun setPresenter(): MainInteface.MainPresenter {
        return MainPresenterImpl(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Asks ActivityStack to finish any open UmengPushActivity before this launch flow
        // continues.
        ActivityStack.finish(UmengPushActivity::class.java)

        // The first-open flag defaults to true, so a fresh install takes this branch. It is
        // cleared as soon as the permission request is issued, not when it completes, so a later
        // launch skips this branch even if the prompt was never answered.
        if (PreUtil(Constants.SP_NAME_APP).getValue<Boolean>(Constants.SP_OPEN_APP_FIRST, Boolean::class, true)) {
            // Navigation is posted from the permission callback whatever the user grants; if the
            // content view has no child, nothing is posted and the activity stays open.
            mRxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .subscribe {
                        (findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.postDelayed({
                            startActivity<LoginActivity>()
                            finish()
                        }, 1500)
                    }
            PreUtil(Constants.SP_NAME_APP).setValue<Boolean>(Constants.SP_OPEN_APP_FIRST, false)
        } else {
            // A missing or null login flag counts as not logged in.
            val isLogin = PreUtil(Constants.SP_NAME_USER).getValue<Boolean>(Constants.SP_USER_ISLOIGN, Boolean::class, "") ?: false
            val user = PreUtil(Constants.SP_NAME_USER).getValue<User>(Constants.SP_USER, User::class, null)
            if (isLogin && user != null) {
                // The cached user is put on the application object before any next screen starts.
                application.user = user

                (findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.postDelayed({

                    //推送新消息进入
                    intent.extras?.let {
                        // Push extras are kept on FlagRunning because the running branch below
                        // does not copy extras into its intent.
                        FlagRunning.bundle = it
                    }

                    if (PreUtil(Constants.SP_NAME_RUNDATA).getValue<Boolean>(Constants.SP_RUN_STATUS, Boolean::class, false)) {
                        FlagRunning.flag = true
                        val intent = Intent(this,RunningActivity::class.java)
                        // If the service is not alive, the run counts as interrupted. The seconds
                        // since the last saved location are stored with the resume flag "1"; for
                        // example, a save 90,000 ms ago gives time 90.
                        if(!RunningServiceImpl.isRuning()){
                            intent.putExtra(Constants.INTENT_RUNNING_RESTART,1)
                            val lastTime = PreUtil(Constants.SP_NAME_RUNDATA).getValue<Long>(Constants.SP_RUN_LAST_LOCATION_TIME, Long::class, 0)
                            var time = 0
                            // A stored 0 means no location time was saved, so time stays 0.
                            lastTime.let {  lt ->
                                if(lt != 0L){
                                    time = ((System.currentTimeMillis() - lt)/1000).toInt()
                                }
                            }
                            PreUtil(Constants.SP_NAME_RUNDATA).setValue<String>(Constants.SP_RUN_AGAIN_RUNSTATUS,"1")
                            PreUtil(Constants.SP_NAME_RUNDATA).setValue<Int>(Constants.SP_RUN_AGAIN_RUNTIME,time)
                        }else{
                            intent.putExtra(Constants.INTENT_RUNNING_RESTART,1)
                        }
                        startActivity(intent)
                    } else {
                        FlagRunning.flag = false
                        val intent = Intent(this,HomeActivity::class.java)
                        // The local val intent hides the activity's own intent, so the launching
                        // extras must be reached through this@MainActivity.
                        this@MainActivity.intent.extras?.let {
                            intent.putExtras(it)
                        }
                        startActivity(intent)
                    }
                    finish()
                }, 1500)
            } else {
                (findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.postDelayed({
                    startActivity<LoginActivity>()
                    finish()
                }, 1500)
            }
        }
    }

    /**
     * Transparent status and navigation bars let the splash layout draw under the system bars.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .transparentBar()
                .init()
    }

    /**
     * 设置ActionBar默认的返回键显示状态
     */
    override fun showHomeAsUpEnable():Boolean {
        return false
    }
}

/*
 * Common activity setup. On creation it subscribes to EventBus, sets the layout named by the
 * class's LayoutResAnnation, registers itself in ActivityStack, applies a white immersive status
 * bar, wires an optional R.id.toolbar, listens for connectivity broadcasts and starts the push
 * agent. Open hooks for the title, subtitle, navigation icon, toolbar style, up button, back
 * handling and status bar let subclasses change this setup without overriding onCreate. Options
 * menus come from MenuResAnnation, with overflow icons forced visible. onResume and onPause report
 * to Umeng analytics, and onDestroy undoes the EventBus, status bar, stack and receiver setup.
 */
package com.brivoro.unirun.ui

import android.annotation.SuppressLint
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.orhanobut.logger.Logger
import com.brivoro.unirun.PushAgentManager
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.receiver.NetWorkChangeReceiver
import com.brivoro.unirun.utils.ActivityStack
import com.brivoro.unirun.utils.exts.removeWaitDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * <p>
 * Activity基类
 *</p>
 */

@SuppressLint("Registered")
open class BaseRxActivity : RxAppCompatActivity() {

    protected lateinit var application: UnirunApplication

    protected var mImmersionBar: ImmersionBar? = null
    private var mTitleTextView: TextView? = null
    protected var mToolbar: Toolbar? = null

    /**
     * Read by reflection at construction; setView passes its value to setContentView.
     */
    private var contentViewAnnation: LayoutResAnnation =
        javaClass.getAnnotation(LayoutResAnnation::class.java)

    /**
     * 在Activity 设置MenuResId
     */
    private var menuAnnation: MenuResAnnation? = javaClass.getAnnotation(MenuResAnnation::class.java)


    //各个运行时权限
    protected val mRxPermissions: RxPermissions by lazy { RxPermissions(this) }

    //网络变化
    private val netWorkChangReceiver: NetWorkChangeReceiver by lazy { NetWorkChangeReceiver() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus registration needs at least one @Subscribe method, and onEvent provides it.
        EventBus.getDefault().register(this)    //EventBus 订阅
        application = applicationContext as UnirunApplication
        // This must come before every findViewById below, because the toolbar and title view live
        // in this layout.
        setView()
        ActivityStack.add(this)
        initImmersionBar()

        mToolbar = findViewById(R.id.toolbar)
        // Skipped entirely for layouts without R.id.toolbar.
        mToolbar?.apply {
            this@BaseRxActivity.setSupportActionBar(this)
            //导航按钮点击
            setNavigationOnClickListener {
                // Goes back only when interceptorBack allows it.
                if (interceptorBack()) onBackPressed()
            }
            // Default true: the native title is blanked and the text goes into R.id.toolbar_text,
            // with a null title shown as empty.
            if (userBaseToolBarStyle()) {
                //使用自定义View作为title
                setTitle("")
                mTitleTextView = this@BaseRxActivity.findViewById(R.id.toolbar_text)
                mTitleTextView?.apply { setText(setActivityTitle() ?: "") }
            } else {
                //使用普通Toolbar方式
                title = setActivityTitle() ?: ""
                subtitle = setToolbarSubTitle()
            }
            setNavigationIcon(setNavigationIcon())
            // supportActionBar is the toolbar set just above, so both flags apply to it.
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(showHomeAsUpEnable())
                setHomeButtonEnabled(showHomeAsUpEnable())
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")      //监听网络变化action
        // The receiver is unregistered again in onDestroy.
        registerReceiver(netWorkChangReceiver, intentFilter)                //注册广播

        PushAgentManager.getInstance(application).onAppStart()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A class without the annotation inflates nothing and gets the default result.
        menuAnnation?.apply { menuInflater.inflate(value, menu) }
        return super.onCreateOptionsMenu(menu)
    }


    @SuppressLint("PrivateApi")
    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        //满足要求时，设置图标为可见
        if (menu != null && menu.javaClass.simpleName == "MenuBuilder") {
            // MenuBuilder hides item icons in the overflow by default. Its non-public
            // setOptionalIconsVisible(true) is invoked by reflection, and any failure is printed
            // while the menu opens as it is.
            try {
                val declaredMethod = menu.javaClass.getDeclaredMethod(
                    "setOptionalIconsVisible",
                    java.lang.Boolean.TYPE
                )
                declaredMethod.isAccessible = true
                declaredMethod.invoke(menu, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    /**
     * activity 根据自定义注解方式 setContentView
     */
    private fun setView() {
        // A class with no layout annotation is logged, and creation stops with a Throwable.
        contentViewAnnation?.run { setContentView(value) } ?: let {
            Logger.e("Activity must be set Layout")
            throw Throwable("Activity must be set Layout")
        }
    }

    /**
     * 沉浸式状态栏
     */
    open fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)   //状态栏字体是深色，不写默认为亮色
            .fitsSystemWindows(true)    //使用该属性,必须指定状态栏颜色,不指定默认透明色
        // Applies the configuration; the instance is kept so onDestroy can release it.
        mImmersionBar!!.init()
    }

    /**
     * 定义窗口标题
     */
    open fun setActivityTitle(): CharSequence? = title

    /**
     * Toolbar 副标题
     */
    open fun setToolbarSubTitle(): CharSequence = ""

    /**
     * 导航栏图标
     */
    open fun setNavigationIcon(): Int {
        return R.drawable.ic_toolbar_navi
    }

    /**
     * 启用自定义toolbar
     */
    open fun userBaseToolBarStyle(): Boolean {
        return true
    }

    /**
     * 启用返回按钮  默认启用
     */
    open fun showHomeAsUpEnable(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // Umeng session tracking expects this call and the one in onPause in matched pairs.
        MobclickAgent.onResume(this)
    }

    /**
     * 友盟
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the EventBus subscription, status bar, stack entry, any wait dialog and the
        // connectivity receiver.
        EventBus.getDefault().unregister(this)
        mImmersionBar?.destroy()
        ActivityStack.finish(this)
        this.removeWaitDialog()
        if (netWorkChangReceiver != null)
            unregisterReceiver(netWorkChangReceiver) //取消注册广播
    }

    /**
     * Default true lets the toolbar navigation button call onBackPressed; a subclass returns false
     * to handle that click itself.
     */
    protected open fun interceptorBack(): Boolean {
        return true
    }

    /**
     * 接收到分发到事件
     *
     * @param event EVENT
     */
    @Subscribe
    fun onEvent(event: String) {

    }


}

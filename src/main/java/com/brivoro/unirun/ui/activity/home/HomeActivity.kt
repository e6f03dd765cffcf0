/*
 * Hosts four tab fragments in a ViewPager steered by a tab bar, while HomePresenterImpl runs the
 * startup requests. The CampusRunFragment gets that presenter as its activity callback. A push
 * target arrives as a Class in the intent, both when the activity is created and when a running
 * instance receives a new intent, and is started with the pushed bundle.
 */
package com.brivoro.unirun.ui.activity.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.brivoro.unirun.Constants
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.TabEntity
import com.brivoro.unirun.ui.BaseActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.fragment.campusrun.CampusRunFragment
import com.brivoro.unirun.ui.fragment.club.ClubFragment
import com.brivoro.unirun.ui.fragment.home.HomeFragment
import com.brivoro.unirun.ui.fragment.personalcenter.PersonalCenterFragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_home.*

/**
 * 主页：首页、校园跑、校团、我的 四个标签页；启动时取跑步标准、检查更新、未上传成绩、弹窗消息和资料完善提示，
 * 并打开推送带来的页面（intent_push_activity / intent_push_bundle）。
 */
@LayoutResAnnation(R.layout.activity_home)
class HomeActivity : BaseActivity<HomePresenterImpl>(), OnTabSelectListener {

    override fun setPresenter() = HomePresenterImpl(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragments = listOf<Fragment>(HomeFragment(this), CampusRunFragment().apply { setOnActivityCallback(this@HomeActivity.mPresenter) },
                ClubFragment(), PersonalCenterFragment())
        // A limit of size minus one, here 3, keeps all four pages alive, so switching tabs does
        // not rebuild them.
        viewpager.offscreenPageLimit = fragments.size - 1
        viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = fragments.size

            override fun getItem(position: Int) = fragments[position]
        }
        // One tab entry is made per string in the array; its length must match the four fragments.
        home_tab.setTabData(resources.getStringArray(R.array.home_tabs)
                .mapTo(ArrayList<CustomTabEntity>()) { TabEntity(it, R.drawable.ic_tab_on, R.drawable.ic_tab_off) })
        home_tab.setOnTabSelectListener(this)
        mPresenter.getUserInfo()
        mPresenter.initData()
        openPushTarget(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openPushTarget(intent)
    }

    /** 推送点击经 MainActivity 转来的目标页面。 */
    private fun openPushTarget(intent: Intent) {
        // An extra that is absent or not a Class ends here; a missing bundle is replaced by an
        // empty one.
        val target = intent.getSerializableExtra(Constants.INTENT_PUSH_ACTIVITY) as? Class<*> ?: return
        startActivity(Intent(this, target).putExtras(intent.getBundleExtra(Constants.INTENT_PUSH_BUNDLE) ?: Bundle()))
    }

    // Both the pager and the tab bar are set, so the two show the same position.
    override fun onTabSelect(position: Int) {
        viewpager.currentItem = position
        home_tab.currentTab = position
    }

    override fun onTabReselect(position: Int) {}
}

/*
 * Hosts two SportsRecordFragment pages, run records and club records, in a ViewPager linked to a
 * tab strip. onCreate reads the boolean "flag" extra and passes it to both fragments through
 * changeJum. When the flag is true, the screen opens on the second tab. Tab selection moves the
 * pager and page selection moves the tab, so the two stay in step. MyPagerAdapter serves pages and
 * titles from mFragments and mTitles by the same index.
 */
package com.brivoro.unirun.ui.activity.sportsrecord

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.BaseRxActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter
import com.brivoro.unirun.ui.fragment.sportsrecord.SportsRecordFragment
import kotlinx.android.synthetic.main.activity_sports_record.*

@LayoutResAnnation(R.layout.activity_sports_record)
class SportsRecordActivity : BaseRxActivity() {

    // Index-aligned with mFragments: title 0 goes with the run fragment and title 1 with the club
    // fragment.
    private val mTitles = arrayOf("跑步记录", "俱乐部记录")

    private var mFragments = ArrayList<BaseFragment<HomeActivity, BaseFragmentPresenter>>()

    private val mRunningRecordFragment: SportsRecordFragment = SportsRecordFragment.newInstance(1)

    private val mClubFragment: SportsRecordFragment = SportsRecordFragment.newInstance(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing the extra counts as false, so the screen opens on the first tab.
        val openClubTab = intent.getBooleanExtra("flag", false)

        // Both fragments always receive the same value, whichever tab is opened.
        if (openClubTab) {
            mRunningRecordFragment.changeJum(true)
            mClubFragment.changeJum(true)
        } else {
            mRunningRecordFragment.changeJum(false)
            mClubFragment.changeJum(false)
        }

        mFragments.clear()

        mFragments.add(mRunningRecordFragment)
        mFragments.add(mClubFragment)

        tab_layout.setTabData(mTitles)
        viewpager.adapter = MyPagerAdapter(supportFragmentManager)
        // With two fragments this is 1, so the page that is not shown stays alive rather than
        // being rebuilt on every swipe.
        viewpager.offscreenPageLimit = mFragments.size - 1
        // Both widgets are set by hand because the listeners that sync them are attached only
        // below.
        if (openClubTab) {
            tab_layout.currentTab = 1
            viewpager.currentItem = 1
        }
        //设置切换

        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewpager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })

        //页面切换时同步标签
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the tab indicator in step when the user swipes instead of tapping a tab.
            override fun onPageSelected(position: Int) {
                tab_layout.currentTab = position

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })


    }

    // Reads the activity's lists on every call, so mFragments and mTitles must keep the same
    // length and order.
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}

/*
 * Shows a ranking screen whose three tabs each hold a RunRankFragment, and keeps a tab strip and a
 * ViewPager in step. onCreate builds the tab entries from parallel arrays and hands the fragments
 * to an inner pager adapter. It then wires two listeners: picking a tab moves the pager, and
 * swiping moves the tab highlight. The back icon finishes the activity.
 */
package com.brivoro.unirun.ui.activity.runrank

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.WindowManager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.barlibrary.ImmersionBar
import com.brivoro.unirun.R
import com.brivoro.unirun.entities.TabEntity
import com.brivoro.unirun.ui.BaseFragment
import com.brivoro.unirun.ui.BaseRxActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.activity.home.HomeActivity
import com.brivoro.unirun.ui.fragment.BaseFragmentPresenter
import com.brivoro.unirun.ui.fragment.runrank.RunRankFragment

import kotlinx.android.synthetic.main.activity_run_rank.*

@LayoutResAnnation(R.layout.activity_run_rank)
class RunRankActivity : BaseRxActivity() {

    // The titles, both icon arrays and mFragments are all read by the same index, so position i
    // must mean the same tab in each.
    private val mTitles: Array<String> = arrayOf("本周", "本月", "累计")
    private val mRankSelectedIcon: IntArray = intArrayOf(R.drawable.ic_rank_week, R.drawable.ic_rank_month, R.drawable.ic_rank_total)
    private val mRankUnselectedIcon: IntArray = intArrayOf(R.drawable.ic_rank_week2, R.drawable.ic_rank_month2, R.drawable.ic_rank_total2)

    private val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
    private val mFragments: ArrayList<BaseFragment<HomeActivity, BaseFragmentPresenter>> = ArrayList()

    // Built once, with arguments 1, 2 and 3 in title order; the adapter hands out these same
    // instances rather than creating new ones.
    private var mWeekFragment: RunRankFragment = RunRankFragment.setRunRankFragment(1)
    private var mMonthFragment: RunRankFragment = RunRankFragment.setRunRankFragment(2)
    private var mTotalFragment: RunRankFragment = RunRankFragment.setRunRankFragment(3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.mFragments.add(this.mWeekFragment)
        this.mFragments.add(this.mMonthFragment)
        this.mFragments.add(this.mTotalFragment)

        // One TabEntity per title; an icon array shorter than mTitles would throw
        // IndexOutOfBoundsException here.
        this.mTitles.forEachIndexed { pos, _ -> this.mTabEntities.add(TabEntity(this.mTitles[pos], this.mRankSelectedIcon[pos], this.mRankUnselectedIcon[pos])) }

        tab_layout.setTabData(this.mTabEntities)
        viewpager.adapter = this.MyPagerAdapter(supportFragmentManager)
        // With three pages this is 2, so the pager retains every page within two positions of the
        // current one, which covers all of them.
        viewpager.offscreenPageLimit = this.mFragments.size - 1
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                this@RunRankActivity.viewpager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Only onPageSelected acts: it moves the tab highlight to the swiped-to page.
        this.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                this@RunRankActivity.tab_layout.currentTab = position
            }

        })
        this.iv_back.setOnClickListener {
            this.finish()
        }
    }

    // Sets the bar color, pans the window for the soft keyboard and fits system windows; init runs
    // right after assignment, so the non-null assertion holds.
    override fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
                .barColorInt(Color.parseColor("#FBA525"))
                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .fitsSystemWindows(true)
        mImmersionBar!!.init()
    }

    // Count and titles come from the same lists, so adding a tab means extending mFragments,
    // mTitles and both icon arrays together.
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = mFragments[position]

        override fun getCount(): Int = mFragments.size

        override fun getPageTitle(position: Int): CharSequence = mTitles[position]
    }
}

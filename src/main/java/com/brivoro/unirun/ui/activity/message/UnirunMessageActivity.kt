/*
 * Shows the announcement and reminder message lists as two tabs of a ViewPager, with tab labels
 * taken from a string array. Each page is a MessageFragment told its source by a number in its
 * arguments.
 */
package com.brivoro.unirun.ui.activity.message

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.brivoro.unirun.R
import com.brivoro.unirun.ui.BaseRxActivity
import com.brivoro.unirun.ui.LayoutResAnnation
import com.brivoro.unirun.ui.fragment.message.MessageFragment
import kotlinx.android.synthetic.main.activity_unirun_message.*

/**
 * 消息：公告（intent_msg_source 1）和提醒（2）两页。
 */
@LayoutResAnnation(R.layout.activity_unirun_message)
class UnirunMessageActivity : BaseRxActivity() {

    private val titles by lazy { resources.getStringArray(R.array.message_tabs) }

    override fun setActivityTitle(): CharSequence? = getString(R.string.message_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The page count follows the array length, so adding a title adds a page.
            override fun getCount() = titles.size

            override fun getItem(position: Int): Fragment =
                    MessageFragment().apply { arguments = Bundle().apply { putInt("intent_msg_source", position + 1) } }

            override fun getPageTitle(position: Int) = titles[position]
        }
        // The tabs take their labels from getPageTitle and stay in step with swipes.
        tab_layout.setupWithViewPager(view_pager)
    }
}

/*
 * Pages a fixed list of fragments, and only the shown page reaches the resumed state.
 */
package com.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.base.bean.CommonTabLayoutTitleBean

class CommonTabLayoutAdapter(
    fragmentManager: FragmentManager,
    private val titles: List<CommonTabLayoutTitleBean>,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * titles must be at least as long as fragments, because getCount uses fragments.size.
     */
    override fun getPageTitle(position: Int): CharSequence = titles[position].titleName
}

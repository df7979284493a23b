/*
 * Hosts a tab bar and a ViewPager with one VideoMemberOrderFragment page for each entry in titles.
 * newInstance puts the back-button mode, the screen title and the starting tab into the arguments.
 * Lazy properties read those arguments on first use. initData shows or hides the back layout, sets
 * the title and builds the tabs. Each page gets its tab title through transmitData before being
 * handed to CommonTabLayoutAdapter.
 */
package com.belravik.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.rongcloud.im.R
import com.base.adapter.CommonTabLayoutAdapter
import com.base.bean.CommonTabLayoutTitleBean
import com.base.fragment.BaseFragment
import com.ext.initMyViewPager
import com.ext.initTabLayout
import com.ext.goneViews
import com.ext.showViews
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.utils.ColorHelper

class VideoMemberOrderRootFragment : BaseFragment() {
    private var commonTabLayoutAdapter: CommonTabLayoutAdapter? = null
    /**
     * When the argument is missing it falls back to "hide", which hides the back layout and makes
     * it inert.
     */
    private val showBack: String by lazy { arguments().getString("showBack") ?: "hide" }
    private val title: String by lazy { arguments().getString("title") ?: "我的订单" }
    /**
     * getInt gives 0 when the key is absent, so the first tab opens.
     */
    private val firstPosition: Int by lazy { arguments().getInt("position") }
    private var titleDataList = ArrayList<CommonTabLayoutTitleBean>()
    private val fragmentsList = ArrayList<Fragment>()
    /**
     * This order sets both the page order and, through transmitData, the status each page
     * requests.
     */
    private val titles = arrayOf("全部", "待支付", "充值中", "充值成功", "充值失败")

    companion object {
        fun newInstance(showBack: String, title: String, position: Int): VideoMemberOrderRootFragment {
            val args = Bundle()
            args.putString("showBack", showBack)
            args.putString("title", title)
            args.putInt("position", position)
            val fragment = VideoMemberOrderRootFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
        // Only the exact string "show" counts; any other value keeps the default title bar color.
        if ("show" == showBack) {
            setTitleLayoutColor(mBaseActivity(), ColorHelper.getColor(mBaseActivity(), com.yb2020.hmb.R.color.white))
        }
    }

    override fun setListener() {
        // The click listener is always attached, but it finishes the activity only in "show" mode.
        requireView().findViewById<LinearLayout>(R.id.backLayout)?.setOnClickListener(View.OnClickListener {
            if ("show" == showBack) {
                mBaseActivity().finish()
            }
        })
    }

    override fun initData() {
        if ("show" == showBack) {
            showViews(requireView().findViewById<LinearLayout>(R.id.backLayout))
        } else {
            goneViews(requireView().findViewById<LinearLayout>(R.id.backLayout))
        }
        requireView().findViewById<TextView>(R.id.centerText)?.text = title
        initTabLayout()
    }

    private fun initTabLayout() {
        // Both lists are cleared first so that a repeated call does not add duplicate tabs or
        // pages.
        titleDataList.clear()
        val titleArrayList: List<String> = titles.asList()
        for (i in titleArrayList.indices) {
            val titleBean = CommonTabLayoutTitleBean()
            titleBean.titleName = titleArrayList[i]
            titleDataList.add(titleBean)
        }

        fragmentsList.clear()
        for (i in 0 until titleDataList.size) {
            val fg = VideoMemberOrderFragment()
            // The key "name" matches the key VideoMemberOrderFragment.transmitData reads.
            val map: MutableMap<Any?, Any?> = HashMap()
            map["name"] = titleDataList[i].titleName
            fg.transmitData(map)
            fragmentsList.add(fg)
        }
        // The pages are nested fragments, so they go through childFragmentManager.
        commonTabLayoutAdapter = CommonTabLayoutAdapter(childFragmentManager, titleDataList, fragmentsList)
        requireView().findViewById<QMUITabSegment>(R.id.tabLayout)?.initTabLayout(
            requireView().findViewById<ViewPager>(R.id.viewPager),
            titleDataList.size,
            normalColor = ColorHelper.getColor(mBaseActivity(), com.yb2020.hmb.R.color.gray_9),
            selectColor = ColorHelper.getColor(mBaseActivity(), com.yb2020.hmb.R.color.videoMemberOrderSelectedColor),
            listener = object : QMUITabSegment.OnTabSelectedListener {
                // Selection callbacks are left empty, so switching tabs does nothing beyond the
                // pager's own page change.
                override fun onTabSelected(index: Int) {}
                override fun onTabUnselected(index: Int) {}
                override fun onTabReselected(index: Int) {}
                override fun onDoubleTap(index: Int) {}
            }
        )
        // firstPosition picks the starting page; for example, position 2 opens the third tab.
        requireView().findViewById<ViewPager>(R.id.viewPager)?.initMyViewPager(commonTabLayoutAdapter, firstPosition)
        commonTabLayoutAdapter?.notifyDataSetChanged()
    }

    override fun getLayout(): Int {
        return com.yb2020.hmb.R.layout.activity_video_member_order
    }

}

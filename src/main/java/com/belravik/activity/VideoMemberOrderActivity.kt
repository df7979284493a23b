/*
 * Hosts the video membership order list: it records itself statically, then passes showBack, title
 * and a starting position extra to VideoMemberOrderRootFragment inside the common layout.
 */
package com.belravik.activity

import android.text.TextUtils
import com.base.activity.BaseActivity
import com.belravik.fragment.VideoMemberOrderRootFragment
import com.yb2020.hmb.R

class VideoMemberOrderActivity : BaseActivity() {
    companion object {
        lateinit var mActivity: VideoMemberOrderActivity
    }

    private var getShowBack = "show"
    private var getTitle = "我的订单"
    /**
     * Index handed to the fragment; stays 0 when the position extra is null or empty.
     */
    private var getFirstPosition = 0

    override fun initView() {
        mActivity = this
    }

    override fun initData() {
        if (!TextUtils.isEmpty(intent.getStringExtra("showBack"))) {
            getShowBack = intent.getStringExtra("showBack")
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
            getTitle = intent.getStringExtra("title")
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("position"))) {
            // The position arrives as a string, so "2" becomes 2; a non-numeric value makes toInt
            // throw NumberFormatException.
            getFirstPosition = intent.getStringExtra("position").toInt()
        }
        loadRootFragment(R.id.frameLayout, VideoMemberOrderRootFragment.newInstance(getShowBack, getTitle, getFirstPosition))
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_common
    }

    override fun setListener() {

    }
}

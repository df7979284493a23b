/*
 * Hosts a single order's detail view, reading showBack, title and an order id from the launching
 * intent and handing all three to VideoMemberOrderDetailRootFragment in the common layout; the
 * instance is also kept in a static field.
 */
package com.belravik.activity

import android.text.TextUtils
import com.base.activity.BaseActivity
import com.belravik.fragment.VideoMemberOrderDetailRootFragment
import com.yb2020.hmb.R

class VideoMemberOrderDetailActivity : BaseActivity() {
    companion object {
        lateinit var mActivity: VideoMemberOrderDetailActivity
    }

    private var getShowBack = "show"
    private var getTitle = "订单详情"
    /**
     * Order identifier; stays empty when the id extra is missing, and is passed to the fragment
     * either way.
     */
    private var getId = ""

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
        if (!TextUtils.isEmpty(intent.getStringExtra("id"))) {
            getId = intent.getStringExtra("id")
        }
        loadRootFragment(R.id.frameLayout, VideoMemberOrderDetailRootFragment.newInstance(getShowBack, getTitle, getId))
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_common
    }

    override fun setListener() {

    }
}

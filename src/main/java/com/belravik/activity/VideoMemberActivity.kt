/*
 * Hosts the video membership screen: it stores itself in a static reference, reads optional
 * back-button and title extras, and loads VideoMemberRootFragment into the shared common layout
 * with them.
 */
package com.belravik.activity

import android.text.TextUtils
import com.base.activity.BaseActivity
import com.belravik.fragment.VideoMemberRootFragment
import com.yb2020.hmb.R

class VideoMemberActivity : BaseActivity() {
    companion object {
        /**
         * Holds the latest instance once initView has run; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mActivity: VideoMemberActivity
    }

    private var getShowBack = "show"
    private var getTitle = "影视会员"

    override fun initView() {
        mActivity = this
    }

    override fun initData() {
        // Null or empty extras keep the defaults.
        if (!TextUtils.isEmpty(intent.getStringExtra("showBack"))) {
            getShowBack = intent.getStringExtra("showBack")
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
            getTitle = intent.getStringExtra("title")
        }
        loadRootFragment(R.id.frameLayout, VideoMemberRootFragment.newInstance(getShowBack, getTitle))
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_common
    }

    override fun setListener() {

    }
}

/*
 * Hosts the payment screen for one membership item, passing the showBack extra and a VideoItemBean
 * from the intent to VideoMemberPayRootFragment.
 */
package com.belravik.activity

import android.text.TextUtils
import com.base.activity.BaseActivity
import com.belravik.bean.VideoItemBean
import com.belravik.fragment.VideoMemberPayRootFragment
import com.yb2020.hmb.R

class VideoMemberPayActivity : BaseActivity() {
    companion object {
        lateinit var mActivity: VideoMemberPayActivity
    }

    private var getShowBack = "show"

    override fun initView() {
        mActivity = this
    }

    override fun initData() {
        if (!TextUtils.isEmpty(intent.getStringExtra("showBack"))) {
            getShowBack = intent.getStringExtra("showBack")
        }
        // Unlike the string extras there is no default: the intent must carry a serialized
        // VideoItemBean under "data", or the cast fails.
        val bean = intent.getSerializableExtra("data") as VideoItemBean
        loadRootFragment(R.id.frameLayout, VideoMemberPayRootFragment.newInstance(getShowBack, bean))
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_common
    }

    override fun setListener() {

    }
}

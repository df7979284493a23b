/*
 * Submits the invite code with the authToken extra to api/user/wxinvitecode; the null account
 * means success stores only the token and user info.
 */
package com.login.activity

import com.base.activity.BaseActivity
import com.login.LoginHelper
import com.yb2020.hmb.R
import kotlinx.android.synthetic.main.activity_invitation_code.*

class InvitationCodeActivity : BaseActivity() {
    override fun initView() {
    }

    override fun initData() {
    }

    override fun setListener() {
        submitBtn.setOnClickListener {
            val map = HashMap<String, String>()
            // A missing authToken extra goes out as an empty value.
            map.put("authtoken", intent.getStringExtra("authToken") ?: "")
            map.put("invitecode", inviteEdit.text.toString())
            LoginHelper.requestLogin(this, "api/user/wxinvitecode", map, null)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_invitation_code
    }
}

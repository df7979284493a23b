/*
 * Binds a phone to the authToken extra: the code button requests a bindmobile SMS, and submit
 * posts authtoken, mobile, captcha and an optional invite code to api/user/wxbindmobile, saving
 * the mobile as the account on success.
 */
package com.login.activity

import com.base.activity.BaseActivity
import com.login.LoginHelper
import com.yb2020.hmb.R
import kotlinx.android.synthetic.main.activity_bind_phone_invitation_code.*

class BindPhoneInvitationCodeActivity : BaseActivity() {
    override fun initView() {
    }

    override fun initData() {
    }

    override fun setListener() {
        getCodeBtn.setOnClickListener {
            LoginHelper.requestSend(this, mobileEdit.text.toString(), "bindmobile", getCodeBtn)
        }
        submitBtn.setOnClickListener {
            val map = HashMap<String, String>()
            // A missing authToken extra is sent as an empty value.
            map.put("authtoken", intent.getStringExtra("authToken") ?: "")
            map.put("mobile", mobileEdit.text.toString())
            map.put("captcha", codeEdit.text.toString())
            // invitecode is left out of the form when the field is empty.
            if (inviteEdit.text.isNotEmpty()) {
                map.put("invitecode", inviteEdit.text.toString())
            }
            LoginHelper.requestLogin(this, "api/user/wxbindmobile", map, mobileEdit.text.toString())
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_bind_phone_invitation_code
    }
}

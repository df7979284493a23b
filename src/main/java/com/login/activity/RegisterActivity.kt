/*
 * Registers with mobile, SMS captcha and password: the code button requests a register code, and
 * submit posts to api/user/register, after which LoginHelper saves the mobile as the account.
 */
package com.login.activity

import com.base.activity.BaseActivity
import com.login.LoginHelper
import com.yb2020.hmb.R
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {
    override fun initView() {
    }

    override fun initData() {
    }

    override fun setListener() {
        getCodeBtn.setOnClickListener {
            LoginHelper.requestSend(this, mobileEdit.text.toString(), "register", getCodeBtn)
        }
        submitBtn.setOnClickListener {
            val map = HashMap<String, String>()
            map.put("mobile", mobileEdit.text.toString())
            map.put("captcha", codeEdit.text.toString())
            // The password is sent as typed; the saved password comes from the reply's userinfo.
            map.put("password", pwdEdit.text.toString())
            LoginHelper.requestLogin(this, "api/user/register", map, mobileEdit.text.toString())
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_register
    }
}

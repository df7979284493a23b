/*
 * Loads CallLogFragment into callLogLayout once in initView and keeps two tab buttons in step
 * through setTabStatus, which recolours the icons, labels and title for the chosen tab. The first
 * tab goes through PermissionsHelper for READ_CONTACTS before it switches and launches; the second
 * tab only changes the look.
 */
package com.elvevo.activity

import android.Manifest
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.base.activity.BaseActivity
import com.elvevo.fragment.CallLogFragment
import com.elvevo.service.T9Service
import com.utils.ColorHelper
import com.utils.PermissionsCallBackHelper
import com.utils.PermissionsHelper
import com.yb2020.hmb.R

/**
 * Phone screen: shows the call log; tab one (电话) opens ContactsActivity, tab two (通话记录) the call log.
 * The contacts permission is asked here first and T9Service is started again, so the contacts
 * arrive in ContactsActivity also right after a first grant.
 */
class TelePhoneActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_tele_phone

    override fun initView() {
        // Reading the static mActivity before any TelePhoneActivity has run initView throws
        // UninitializedPropertyAccessException.
        mActivity = this
        loadRootFragment(R.id.callLogLayout, CallLogFragment())
    }

    override fun initData() {
        // Starts on the call-log look to match the fragment loaded in initView.
        setTabStatus(1)
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.backLayout)?.setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.oneLayout)?.setOnClickListener {
            PermissionsHelper.getPermissions(this, object : PermissionsCallBackHelper() {
                // isAll is not checked, so these steps run after the permission request whatever
                // its outcome.
                override fun back(isAll: Boolean) {
                    setTabStatus(0)
                    startService(Intent(this@TelePhoneActivity, T9Service::class.java))
                    startActivity(Intent(this@TelePhoneActivity, ContactsActivity::class.java))
                }
            }, Manifest.permission.READ_CONTACTS)
        }
        findViewById<LinearLayout>(R.id.twoLayout)?.setOnClickListener { setTabStatus(1) }
    }

    /**
     * pos 0 highlights the first icon and label in main_color and sets the 电话 title; any other
     * value, e.g. 1, highlights the call-log tab.
     */
    fun setTabStatus(pos: Int) {
        findViewById<TextView>(R.id.centerText)?.text = if (pos == 0) "电话" else "通话记录"
        findViewById<ImageView>(R.id.oneImageView)?.setBackgroundResource(if (pos == 0) R.mipmap.call_checked else R.mipmap.call_normal)
        findViewById<ImageView>(R.id.twoImageView)?.setBackgroundResource(if (pos == 0) R.mipmap.call_log_normal else R.mipmap.call_log_checked)
        findViewById<TextView>(R.id.oneTextView)?.setTextColor(ColorHelper.getColor(this, if (pos == 0) R.color.main_color else R.color.gray_C1))
        findViewById<TextView>(R.id.twoTextView)?.setTextColor(ColorHelper.getColor(this, if (pos == 0) R.color.gray_C1 else R.color.main_color))
    }

    companion object {
        lateinit var mActivity: TelePhoneActivity
    }
}

/*
 * Detail screen that fills its title, name and phone views once at creation and closes when the
 * back row is tapped.
 */
package com.elvevo.activity

import android.widget.LinearLayout
import android.widget.TextView
import com.base.activity.BaseActivity
import com.yb2020.hmb.R

/**
 * Shows the name and number handed over in the extras "name" and "phone".
 */
class ContactsDetailActivity : BaseActivity() {

    override fun getLayoutResource(): Int = R.layout.activity_contacts_detail

    override fun initView() {
        findViewById<TextView>(R.id.centerText)?.text = "联系人详情"
    }

    override fun initData() {
        // getStringExtra returns null for a missing extra, which leaves the view empty.
        findViewById<TextView>(R.id.nameText)?.text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.phoneText)?.text = intent.getStringExtra("phone")
    }

    override fun setListener() {
        findViewById<LinearLayout>(R.id.backLayout)?.setOnClickListener { finish() }
    }
}

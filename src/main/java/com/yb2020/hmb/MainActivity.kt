/*
 * initView starts T9Service. initData subscribes to AppViewModel's config result and then requests
 * it. setListener wires the login, video membership and phone buttons.
 */
package com.yb2020.hmb

import android.content.Intent
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.base.activity.BaseActivity
import com.belravik.activity.VideoMemberActivity
import com.elvevo.activity.TelePhoneActivity
import com.elvevo.service.T9Service
import com.login.activity.LoginActivity
import com.splash.bean.ConfigBean
import com.splash.viewmodel.AppViewModel
import com.utils.PreferenceHelper

/**
 * The app's start: loads the contacts, keeps the server's config and opens the screens.
 */
class MainActivity : BaseActivity() {

    override fun initView() {
        startService(Intent(this, T9Service::class.java))
    }

    override fun initData() {
        // ViewModelProvider returns the same AppViewModel for this activity across configuration
        // changes.
        val appViewModel = ViewModelProvider(this).get(AppViewModel::class.java)
        // With this activity as lifecycle owner, results arrive only while it is started, and the
        // observer is dropped on destroy.
        appViewModel.requestConfigResult().observe(this, Observer {
            // Only errcode 200 stores wx_login_open under weChatLoginOpen. Any other code, or a
            // null result, leaves the stored switch unchanged.
            if (it?.errcode == 200) {
                PreferenceHelper.getInstance(this).put("weChatLoginOpen", (it.data as ConfigBean).wx_login_open)
            }
        })
        appViewModel.requestConfig(this)
    }

    override fun setListener() {
        findViewById<Button>(R.id.loginButton).setOnClickListener {
            startActivityForResult(Intent(this, LoginActivity::class.java), 0)
        }
        findViewById<Button>(R.id.videoMemberButton).setOnClickListener {
            startActivity(Intent(this, VideoMemberActivity::class.java))
        }
        findViewById<Button>(R.id.telePhoneButton).setOnClickListener {
            startActivity(Intent(this, TelePhoneActivity::class.java))
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_main
    }
}

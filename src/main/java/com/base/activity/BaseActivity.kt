/*
 * Base for screens: onCreate sets the layout from getLayoutResource and then calls initView,
 * initData and setListener in that order, so views found in initView are ready for the later
 * steps. It also swaps fragments into a container and forwards permission results to
 * PermissionsHelper.
 */
package com.base.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.utils.PermissionsHelper

abstract class BaseActivity : FragmentActivity() {
    abstract fun getLayoutResource(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun setListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResource())
        initView()
        initData()
        setListener()
    }

    fun mBaseActivity(): BaseActivity = this

    fun findView(view: View, id: Int): View? = view.findViewById(id)

    fun loadRootFragment(containerId: Int, fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code and grant results are handed on; the permission names are dropped.
        PermissionsHelper.onRequestPermissionsResult(requestCode, grantResults)
    }
}

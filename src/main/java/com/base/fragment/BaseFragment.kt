/*
 * Base for fragments: it inflates getLayout without attaching to the container, then onViewCreated
 * calls initView, initData and setListener in order. A stopped flag set in onStop makes the next
 * onStart call onReStart, so subclasses can refresh when the fragment returns but not on its first
 * start.
 */
package com.base.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.activity.BaseActivity
import com.yb2020.hmb.R

abstract class BaseFragment : Fragment() {
    private var stopped = false

    abstract fun getLayout(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun setListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        setListener()
    }

    override fun onStart() {
        super.onStart()
        if (stopped) {
            stopped = false
            onReStart()
        }
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    open fun onReStart() {}

    open fun transmitData(data: MutableMap<*, *>?) {}

    /**
     * Returns an empty Bundle instead of null when no arguments were set, so callers can read keys
     * directly.
     */
    fun arguments(): Bundle = arguments ?: Bundle()

    /**
     * Throws ClassCastException if the host activity is not a BaseActivity.
     */
    fun mBaseActivity(): BaseActivity = requireActivity() as BaseActivity

    fun mContext(): Context = requireContext()

    fun setTitleLayoutColor(activity: Activity, color: Int) {
        (view?.findViewById(R.id.titleLayout) ?: activity.findViewById<View>(R.id.titleLayout))?.setBackgroundColor(color)
    }
}

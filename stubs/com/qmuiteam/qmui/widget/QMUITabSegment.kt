// Stand-in for QMUI 1.x QMUITabSegment: a row of text tabs, one per pager title, kept in step with its ViewPager both ways.
package com.qmuiteam.qmui.widget

import android.content.Context
import android.database.DataSetObserver
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

class QMUITabSegment @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnTabSelectedListener {
        fun onTabSelected(index: Int)
        fun onTabUnselected(index: Int)
        fun onTabReselected(index: Int)
        fun onDoubleTap(index: Int)
    }

    var normalColor = 0xFF999999.toInt()
    var selectedColor = 0xFF333333.toInt()
    private var pager: ViewPager? = null
    private var selected = -1
    private var lastTap = 0L
    private val listeners = ArrayList<OnTabSelectedListener>()
    private val observer = object : DataSetObserver() {
        override fun onChanged() = build()
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        pager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        viewPager.addOnAdapterChangeListener { _, old, new ->
            old?.unregisterDataSetObserver(observer)
            new?.registerDataSetObserver(observer)
            build()
        }
        viewPager.adapter?.registerDataSetObserver(observer)
        build()
    }

    /**
     * Tabs come only from pager titles; unlike QMUI, addTab and the indicator are absent here.
     */
    private fun build() {
        removeAllViews()
        selected = -1
        val viewPager = pager ?: return
        val adapter = viewPager.adapter ?: return
        for (i in 0 until adapter.count) {
            addView(TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setOnClickListener { tap(i) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        select(viewPager.currentItem)
    }

    private fun tap(index: Int) {
        val now = SystemClock.uptimeMillis()
        if (index != selected) {
            pager?.currentItem = index
        } else if (now - lastTap < ViewConfiguration.getDoubleTapTimeout()) {
            listeners.forEach { it.onDoubleTap(index) }
        } else {
            listeners.forEach { it.onTabReselected(index) }
        }
        lastTap = now
    }

    private fun select(index: Int) {
        if (index == selected || index !in 0 until childCount) return
        val old = selected
        selected = index
        for (i in 0 until childCount) (getChildAt(i) as TextView).setTextColor(if (i == index) selectedColor else normalColor)
        if (old >= 0) listeners.forEach { it.onTabUnselected(old) }
        listeners.forEach { it.onTabSelected(index) }
    }
}

/*
 * Small extensions that set visibility, underline text, load HTML into a WebView, and wire up
 * RecyclerView, Banner, SmartRefreshLayout, QMUITabSegment and ViewPager with one call each.
 */
package com.ext

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

fun View.showViews() {
    visibility = View.VISIBLE
}

fun View.goneViews() {
    visibility = View.GONE
}

/**
 * Null entries are skipped.
 */
fun showViews(vararg views: View?) = views.forEach { it?.showViews() }

fun goneViews(vararg views: View?) = views.forEach { it?.goneViews() }

@JvmName("underLine")
fun TextView.setUnderLine() {
    // ORs in the underline and anti-alias flags, keeping the flags already set.
    paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
}

fun setUnderLine(textView: TextView) = textView.setUnderLine()

fun initWebView(webView: WebView, html: String?) {
    // Null html loads an empty page.
    webView.loadDataWithBaseURL(null, html ?: "", "text/html", "utf-8", null)
}

fun RecyclerView.initRecyclerView(context: Context, orientation: Int, spanCount: Int = 1, space: Int = 0, reverseLayout: Boolean = false) {
    // With the default spanCount of 1 the grid acts as a plain list.
    layoutManager = GridLayoutManager(context, spanCount, orientation, reverseLayout)
    if (space > 0) addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every item gets right and bottom space, including the last column and row.
            outRect.set(0, 0, space, space)
        }
    })
}

fun Banner.initBanner(imageUrls: List<String>, listener: OnBannerListener) {
    setImages(imageUrls)
    setOnBannerListener(listener)
    start()
}

fun SmartRefreshLayout.initSmartRefreshLayout(onRefreshListener: OnRefreshListener, onLoadMoreListener: OnLoadMoreListener) {
    setOnRefreshListener(onRefreshListener)
    setOnLoadMoreListener(onLoadMoreListener)
    // autoRefresh fires the refresh listener, so the listeners are set before it.
    autoRefresh()
}

fun QMUITabSegment.initTabLayout(viewPager: ViewPager, count: Int, normalColor: Int, selectColor: Int, listener: QMUITabSegment.OnTabSelectedListener) {
    this.normalColor = normalColor
    this.selectedColor = selectColor
    addOnTabSelectedListener(listener)
    // Keeps all count pages alive off screen.
    viewPager.offscreenPageLimit = count
    setupWithViewPager(viewPager)
}

fun ViewPager.initMyViewPager(adapter: PagerAdapter?, position: Int) {
    this.adapter = adapter
    currentItem = position
}

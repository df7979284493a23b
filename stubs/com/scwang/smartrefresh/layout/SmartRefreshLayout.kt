// Stand-in for SmartRefreshLayout 1.x: autoRefresh runs the refresh listener; scrolling its child RecyclerView to the end runs the load-more listener.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var refreshing = false
    private var loading = false

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (child is RecyclerView) child.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !refreshing && !loading) {
                    loadMoreListener?.let {
                        loading = true
                        it.onLoadMore(this@SmartRefreshLayout)
                    }
                }
            }
        })
    }

    /**
     * Calls the refresh listener at once, where the library first animates the header open.
     */
    override fun autoRefresh() {
        if (refreshing || loading) return
        refreshListener?.let {
            refreshing = true
            it.onRefresh(this)
        }
    }

    /**
     * Only clears the flag, with none of the library's header close animation.
     */
    override fun finishRefresh() {
        refreshing = false
    }

    override fun finishLoadMore() {
        loading = false
    }
}

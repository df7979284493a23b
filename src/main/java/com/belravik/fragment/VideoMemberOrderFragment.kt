/*
 * Shows one status-filtered list of video order records, loaded page by page through
 * BelraVikViewModel, and opens a detail screen when a row is tapped. transmitData turns a tab
 * title into a status code before the view exists. initData then wires the view model observer,
 * the adapter and the refresh listeners. Refresh and load-more both call requestVideoOrder with
 * pageIndex, a page size of "10" and that status. A single observer appends each successful page
 * to dataList, which the adapter displays directly. The listeners and the observer share pageIndex
 * and isLoadMore.
 */
package com.belravik.fragment

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.rongcloud.im.R
import com.base.fragment.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ext.initRecyclerView
import com.ext.initSmartRefreshLayout
import com.http.HttpResult
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.utils.ToastHelper
import com.belravik.activity.VideoMemberOrderDetailActivity
import com.belravik.adapter.VideoMemberOrderAdapter
import com.belravik.bean.VideoOrderBean
import com.dorreria.BelraVikViewModel

class VideoMemberOrderFragment : BaseFragment() {
    /**
     * Built over dataList itself, so any change to dataList appears only after
     * notifyDataSetChanged.
     */
    private var mAdapter: VideoMemberOrderAdapter? = null
    private var belraVikViewModel: BelraVikViewModel? = null
    /**
     * Sent with every request; it stays empty if transmitData is never called or gets null data.
     */
    private var getStatus = ""
    private var dataList = ArrayList<VideoOrderBean>()
    private var pageIndex = 1
    private var isLoadMore = true

    /**
     * Four titles map to fixed codes, and any other title maps to "error", including the fifth tab
     * title. A missing "name" entry becomes the text "null" and also ends up as "error".
     */
    override fun transmitData(data: MutableMap<*, *>?) {
        if (data != null) {
            try {
                val getType: String = data["name"].toString()
                when (getType) {
                    "全部" -> {
                        getStatus = "all"
                    }
                    "待支付" -> {
                        getStatus = "wait"
                    }
                    "充值中" -> {
                        getStatus = "rec"
                    }
                    "充值成功" -> {
                        getStatus = "success"
                    }
                    else -> {
                        getStatus = "error"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.initRecyclerView(mBaseActivity(), orientation = LinearLayoutManager.VERTICAL)
    }

    /**
     * The view model comes first so the observer exists before any request, and the adapter is set
     * before the listeners that notify it.
     */
    override fun initData() {
        initViewModel()
        initAdapter()
        initRefresh()

    }

    private fun initRefresh() {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.initSmartRefreshLayout(
            onRefreshListener = object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Page 1 starts from an empty list, and the adapter is notified at once so it
                    // holds no positions for removed rows while the request runs.
                    pageIndex = 1
                    dataList.clear()
                    mAdapter?.notifyDataSetChanged()
                    belraVikViewModel?.requestVideoOrder(
                        mBaseActivity(),
                        pageIndex.toString(),
                        "10",
                        getStatus
                    )
                }
            },
            onLoadMoreListener = object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // isLoadMore blocks a second page request until the observer sees a result. It
                    // resets on success and on failure; a failed page steps pageIndex back so the
                    // next load-more asks for it again.
                    if (isLoadMore) {
                        // For example, after the first page pageIndex goes from 1 to 2, so rows 11
                        // to 20 are requested.
                        pageIndex += 1
                        isLoadMore = false
                        belraVikViewModel?.requestVideoOrder(
                            mBaseActivity(),
                            pageIndex.toString(),
                            "10",
                            getStatus
                        )
                    }
                }
            }
        )
    }

    private fun initAdapter() {
        mAdapter = VideoMemberOrderAdapter(dataList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

        mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                startActivity(
                    Intent(mContext(), VideoMemberOrderDetailActivity::class.java)
                        .putExtra("id", dataList[position].id)
                )
            }
        })
    }

    override fun onReStart() {
        super.onReStart()
        // autoRefresh runs the onRefresh listener, which reloads page 1 with the current status.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    private fun initViewModel() {
        belraVikViewModel = ViewModelProvider(this).get(BelraVikViewModel::class.java)
        // This one observer handles results from both refresh and load-more and cannot tell which
        // request produced them.
        belraVikViewModel?.requestVideoOrderResult()?.observe(this, object : Observer<HttpResult<Any?>> {
            override fun onChanged(resultData: HttpResult<Any?>?) {
                // Both refresh and load-more are finished whichever one was running, and load-more
                // is allowed again.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                isLoadMore = true
                if (resultData?.errcode == 200) {
                    // 获取数据成功
                    val getResult: ArrayList<VideoOrderBean> = resultData.data as ArrayList<VideoOrderBean>
                    // An empty page leaves the list as it was, so reaching the end adds no rows.
                    if (getResult.isNotEmpty()) {
                        dataList.addAll(getResult)
                    }
                    mAdapter?.notifyDataSetChanged()
                } else {
                    // 获取数据失败
                    if (pageIndex > 1) pageIndex -= 1
                    // errmsg is read with a safe call, so a null result shows a toast built from
                    // null.
                    ToastHelper.shortToast(mBaseActivity(), resultData?.errmsg)
                }
            }

        })
    }


    override fun getLayout(): Int {
        // The layout comes from com.yb2020.hmb.R, while the view ids come from cn.rongcloud.im.R.
        return com.yb2020.hmb.R.layout.fragment_video_member_order
    }

    override fun setListener() {
    }


}

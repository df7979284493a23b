/*
 * Shows a video membership screen with a banner carousel, title and content text, and a vertical
 * list of video items, all filled from one network request. initData registers the result
 * observer, builds the adapter, and only then sends the request. A successful result refills the
 * shared banner and video lists in place, and clicks look up beans in those lists by position.
 */
package com.belravik.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.base.bean.LayoutBean
import com.base.fragment.BaseFragment
import com.ext.goneViews
import com.ext.initBanner
import com.ext.initRecyclerView
import com.ext.showViews
import com.utils.ColorHelper
import com.utils.CommonClickHelper
import com.utils.GlobalData
import com.utils.ToastHelper
import com.http.HttpResult
import com.belravik.activity.VideoMemberOrderActivity
import com.belravik.activity.VideoMemberPayActivity
import com.belravik.adapter.VideoListAdapter
import com.belravik.bean.VideoBean
import com.belravik.bean.VideoItemBean
import com.dorreria.BelraVikViewModel
import com.youth.banner.listener.OnBannerListener
import com.yb2020.hmb.R
import kotlinx.android.synthetic.main.activity_video_member.view.*

class VideoMemberRootFragment : BaseFragment() {
	// Only the exact value "show" turns on the back button and white title bar; a missing argument
	// becomes "hide", and any other string acts the same way.
	private val showBack: String by lazy {
		arguments().getString("showBack")?:"hide"
	}

	private val title: String by lazy {
		arguments().getString("title")?:"影视会员"
	}

	private var belraVikViewModel: BelraVikViewModel? = null
	var mAdapter: VideoListAdapter? = null
	val bannerDataList = ArrayList<LayoutBean>()
	// The adapter is built on this list object, so updates clear and refill it in place; assigning
	// a new list would leave the adapter showing the old one.
	var videoDataList = ArrayList<VideoItemBean>()

	override fun getLayout(): Int {
		return R.layout.activity_video_member
	}

	override fun initView() {
		if ("show" == showBack) {
			setTitleLayoutColor(mBaseActivity(), ColorHelper.getColor(mBaseActivity(), R.color.white))
		}

		requireView().run {
			// banner height is 47% of the screen width
			val params = LinearLayout.LayoutParams(bannerView?.layoutParams)
			// Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives
			// 1080 * 47 / 100 = 507.
			params.height = GlobalData.getInstance().screenData.screenWidth * 47/100
			bannerView?.layoutParams = params

			recyclerView?.initRecyclerView(mBaseActivity(), LinearLayoutManager.VERTICAL, 1, 0, false)
		}
	}

	override fun setListener() {
		requireView().run {
			backLayout?.setOnClickListener {
				// Clicks do nothing while the back button is hidden.
				if ("show" == showBack) {
					mBaseActivity().finish()
				}
			}

			rightLayout?.setOnClickListener {
				startActivity(Intent(mBaseActivity(), VideoMemberOrderActivity::class.java))
			}
		}
	}

	override fun initData() {
		if ("show" == showBack){
			requireView().backLayout.showViews()
		}else{
			requireView().backLayout.goneViews()
		}

		requireView().centerText?.text = title

		requireView().rightText?.text = "订单记录"

		requireView().rightText.showViews()

		// The adapter must exist before the request, because the result handler calls
		// notifyDataSetChanged on mAdapter.
		initViewModel()

		initVideoAdapter()

		belraVikViewModel?.requestVideo(mBaseActivity())
	}

	private fun initVideoAdapter() {
		mAdapter = VideoListAdapter(videoDataList)
		requireView().recyclerView?.adapter = mAdapter

		mAdapter?.setOnItemClickListener { _, _, position ->
			val intent = Intent(mBaseActivity(), VideoMemberPayActivity::class.java)
			// The position indexes videoDataList directly, which matches the adapter because both
			// use the same list.
			intent.putExtra("data",videoDataList[position])
			startActivity(intent)
		}
	}

	private fun initViewModel() {
		belraVikViewModel = ViewModelProvider(this).get(BelraVikViewModel::class.java)
		belraVikViewModel?.requestVideoResult()?.observe(this, object : Observer<HttpResult<*>> {
			override fun onChanged(result: HttpResult<*>?) {
				// Only errcode 200 counts as success; a null result or any other code shows errmsg
				// as a toast and leaves the screen unchanged.
				if (result?.errcode == 200) {
					val data = result.data as VideoBean

					val list = data.banner
					// An empty banner list keeps the previous banner and its beans.
					if (list.isNotEmpty()) {
						bannerDataList.clear()
						bannerDataList.addAll(data.banner)

						val bannerImageList = ArrayList<String>()
						if (bannerDataList.isNotEmpty()) {
							for (bean in bannerDataList) {
								// Images are added in bannerDataList order, so a banner position
								// maps straight back to its bean on click.
								bannerImageList.add(bean.smallimage)
							}
						}

						requireView().bannerView?.initBanner(bannerImageList, OnBannerListener { position ->
							CommonClickHelper.commonClickListener(mBaseActivity(), "point_shop", position, bannerDataList[position])
						})
					}

					requireView().run {
						titleTextView?.text = data.title
						contentTextView?.text = data.content
					}

					val videoList = data.video
					// An empty video list likewise keeps the items already shown.
					if (videoList.isNotEmpty()) {
						videoDataList.clear()
						videoDataList.addAll(data.video)
						mAdapter?.notifyDataSetChanged()
					}

				} else {
					ToastHelper.shortToast(mBaseActivity(), result?.errmsg)
				}
			}
		})
	}

	override fun onResume() {
		super.onResume()
		// Autoplay runs only while the fragment is resumed and stops in onPause.
		requireView().bannerView?.startAutoPlay()
	}

	override fun onPause() {
		super.onPause()
		requireView().bannerView?.stopAutoPlay()
	}

	companion object {
		/**
		 * These bundle keys must match those read by the lazy showBack and title properties.
		 */
		fun newInstance(showBack: String, title: String): VideoMemberRootFragment {
			val fragment = VideoMemberRootFragment()
			val bundle = Bundle().apply {
				this.putString("showBack",showBack)
				this.putString("title",title)
			}

			fragment.arguments = bundle
			return fragment
		}
	}
}

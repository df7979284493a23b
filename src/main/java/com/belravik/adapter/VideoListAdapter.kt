/*
 * Binds VideoItemBean rows to item_video_list, giving each row's image a height tied to screen
 * width and loading its backimage_url through GlideHelper.
 */
package com.belravik.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.utils.GlideHelper
import com.utils.GlobalData
import com.belravik.bean.VideoItemBean
import com.yb2020.hmb.R

class VideoListAdapter(data: List<VideoItemBean>) :
    BaseQuickAdapter<VideoItemBean, BaseViewHolder>(R.layout.item_video_list, data) {
    override fun convert(helper: BaseViewHolder, bean: VideoItemBean) {
        val imageView = helper.getView<ImageView>(R.id.imageView)!!
        val params = FrameLayout.LayoutParams(imageView.layoutParams)
        // Integer math on screen width: a 1080-pixel width gives 1080*33/100 = 356, so the height
        // scales with the screen's width.
        params.height = GlobalData.getInstance().screenData.screenWidth * 33 / 100
        imageView.layoutParams = params
        GlideHelper.loadImage(mContext,imageView,bean.backimage_url)
    }
}

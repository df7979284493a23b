/*
 * Video home response holding banners, title, content and video items.
 */
package com.belravik.bean

import com.base.bean.LayoutBean

class VideoBean {
    var banner: List<LayoutBean> = ArrayList()
    var title = ""
    var content = ""
    var video: List<VideoItemBean> = ArrayList()
}

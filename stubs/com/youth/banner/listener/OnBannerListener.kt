// Stand-in for Banner 1.x OnBannerListener: told the position of the tapped image.
package com.youth.banner.listener

fun interface OnBannerListener {
    fun onBannerClick(position: Int)
}

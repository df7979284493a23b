// Stand-in for Banner 1.x (com.youth.banner): shows its images one at a time with Glide, steps on while auto-playing, reports a tap's position.
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.listener.OnBannerListener

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private var images: List<String> = emptyList()
    private var current = 0
    private var listener: OnBannerListener? = null
    private val step = object : Runnable {
        override fun run() {
            if (images.size > 1) show(current + 1)
            postDelayed(this, DELAY)
        }
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener { if (images.isNotEmpty()) listener?.onBannerClick(current) }
    }

    fun setImages(urls: List<String>) {
        images = ArrayList(urls)
    }

    fun setOnBannerListener(listener: OnBannerListener) {
        this.listener = listener
    }

    /**
     * Only shows the first image and, unlike the library's start, does not begin auto-play.
     */
    fun start() = show(0)

    fun startAutoPlay() {
        removeCallbacks(step)
        postDelayed(step, DELAY)
    }

    fun stopAutoPlay() {
        removeCallbacks(step)
    }

    private fun show(index: Int) {
        if (images.isEmpty()) return
        current = index % images.size
        Glide.with(imageView).load(images[current]).into(imageView)
    }

    companion object {
        private const val DELAY = 3000L
    }
}

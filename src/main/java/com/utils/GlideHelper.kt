/*
 * Loads an image url into an ImageView with Glide, binding the request to the view.
 */
package com.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideHelper {
    fun loadImage(context: Context?, imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }
}

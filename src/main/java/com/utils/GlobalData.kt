/*
 * An eager singleton whose ScreenData reports the screen width in pixels. The width is reread from
 * the system display metrics on each access.
 */
package com.utils

import android.content.res.Resources

class GlobalData private constructor() {
    class ScreenData {
        val screenWidth: Int get() = Resources.getSystem().displayMetrics.widthPixels
    }

    val screenData = ScreenData()

    companion object {
        private val instance = GlobalData()
        fun getInstance(): GlobalData = instance
    }
}

/*
 * Holds one process-wide IMManager whose init passes the application context and app key to
 * RongIMClient.init.
 */
package cn.rongcloud.im.im

import android.content.Context
import io.rong.imlib.RongIMClient

class IMManager private constructor() {
    companion object {
        private val instance = IMManager()

        fun getInstance(): IMManager {
            return instance
        }
    }

    fun init(context: Context, appKey: String) {
        RongIMClient.init(context.applicationContext, appKey)
    }
}

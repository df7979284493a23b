// Stand-in for the IM service's client library (not served): keeps the app key it was given and the token it connected with.
package io.rong.imlib

import android.content.Context

object RongIMClient {
    var appKey: String? = null
        private set
    var connectedToken: String? = null
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
        connectedToken = null
    }

    fun connect(token: String, callback: (Boolean) -> Unit) {
        val ok = appKey != null && token.isNotEmpty()
        if (ok) connectedToken = token
        // Answers at once; the library calls back after connecting.
        callback(ok)
    }
}

/*
 * Writes info-level log lines, logging an empty string when the message is null.
 */
package com.utils

import android.util.Log

object LogHelper {
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }
}

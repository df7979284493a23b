/*
 * A single-method callback that WXEntryActivity and WXPayEntryActivity invoke with a result code
 * and an optional message.
 */
package com.pay.utils

fun interface WeChatCallback {
    fun back(code: Int, message: String?)
}

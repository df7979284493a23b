/*
 * Copies text to the system clipboard, showing a success toast, or shows a failure toast when the
 * text is empty; clear overwrites the clipboard text.
 */
package com.utils

import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils

/*
 * des:剪切板帮助类
 */
object ClipboardManagerHelper {
    //复制到剪切板
    fun copy(context: Context?, content: String, successMsg: String, failMsg: String) {
        // Null or empty content skips the clipboard entirely and shows only failMsg.
        if (!TextUtils.isEmpty(content)) { //文字不为空
            val clipboard =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.text = content
            ToastHelper.shortToast(context, successMsg)
        } else {
            ToastHelper.shortToast(context, failMsg)
        }

    }

    /**
     * This replaces the current clip with empty text rather than removing it.
     */
    fun clear(context: Context?) {
        val clipboard =
            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = ""
    }
}

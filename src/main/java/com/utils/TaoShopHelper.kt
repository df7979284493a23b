/*
 * Opens WebViewActivity with title and url extras, under the keys that activity reads back.
 */
package com.utils

import android.content.Context
import android.content.Intent

object TaoShopHelper {
    fun openWebView(context: Context, title: String?, url: String?) {
        context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("title", title).putExtra("url", url))
    }
}

/*
 * Handles a click on a layout item by opening its url in WebViewActivity under its title. Items
 * whose url is null or empty do nothing.
 */
package com.utils

import android.content.Context
import android.text.TextUtils
import com.base.bean.LayoutBean

object CommonClickHelper {
    fun commonClickListener(context: Context, type: String, position: Int, bean: LayoutBean) {
        if (!TextUtils.isEmpty(bean.url)) TaoShopHelper.openWebView(context, bean.title, bean.url)
    }
}
